/*
 * Shows protection parameters per UID, with a UID list on top and the selected UID's values below.
 * It keeps only the parameters that the bundled parameters.json lists for the reply's ty, and
 * marks each UID by whether its values lie near the file's defaults. A worker thread fetches a
 * page and posts it as message 0. The handler then loads the matching parameter table into
 * defaultMessage and builds showUids and originList side by side, one entry per UID. The send
 * button shows the loading indicator, disables itself and gets its reply back as message 1.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AssetJsonUtils;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * データ受保護キーの更新
 */

public class Protection60Data extends BaseActivity {



    /**
     * Send button; disabled on click and enabled again when message 1 arrives.
     */
    private Button message_set;
    /**
     * all_device lists the UIDs, all_data lists the parameters of the selected UID.
     */
    private ListView all_device,all_data;
    /**
     * Used only for pull-down refresh; load-more is switched off on it.
     */
    private RefreshLayout refreshLayout;
    /**
     * Used only for load-more; pull-down refresh is switched off on it.
     */
    private RefreshLayout refreshLayout_2;
    //UID一覧
    private UidAdapter uidListAdapter;
    /**
     * Replaced by a new adapter on each showDetails call.
     */
    private DetailListAdapter detailListAdapter_1;
    //uid
    private List<Map<String,Object>> uidList = new ArrayList<>();
    //振り分けの
    private List<Map<String,Object>> showUids = new ArrayList<>();
    //下
    private List<Map<String,Object>> data_list = new ArrayList<>();
    //dataも振り分け
    private List<Map<String, Object>> originList = new ArrayList<>();
    //response
    private List<Map<String,Object>> response = new ArrayList<>();
    /**
     * Rows from parameters.json whose tyCode equals the current reply's ty, in file order. A row's
     * index here becomes the running number stored with each value. It is refilled on every
     * successful read.
     */
    private List<Map<String, Object>> defaultMessage = new ArrayList<>();

    //uid
    private String uid = "";
    //ecuid
    private String ecuid = "";
    //ページ
    private int allpage = 1,page=1;
    /**
     * Built without a Looper, so it binds to the main thread that creates the activity, and
     * handleMessage may update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each request hands its own reply over in its message, so a read and a write that
            // overlap never see each other's reply.
            response = (List<Map<String, Object>>) msg.obj;
            // 0 is a page read from getDatas, 1 is the reply to the send button.
            switch (msg.what) {
                //获取uid
                case 0:
                    // Every read reply ends the loading indicator and any running refresh or
                    // load-more, whether or not it worked.
                    dismissLoading();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout_2.isLoading()) {
                        refreshLayout_2.finishLoadMore();
                    }
                    // A null reply means the read failed; an empty list changes nothing.
                    if (response!=null) {
                        if(!response.isEmpty()){
                            // When the first row's uid field holds the error marker, page is not
                            // advanced, so the same page is asked for next time.
                            if(response.get(0).get("uid").equals("error_ecuid")){
                                showShortToast(getResources().getString(R.string.error_ecuid));
                            }else {
                                // From here page names the next page to fetch, which onLoadMore
                                // compares with allpage.
                                page++;
                                //ページ
                                if (Integer.valueOf(response.get(0).get("allnum").toString())%10==0){
                                    allpage = Integer.valueOf(response.get(0).get("allnum").toString()) / 10;
                                }else{
                                    allpage= Integer.valueOf(response.get(0).get("allnum").toString()) / 10 + 1;
                                }
                                //パラメータ情報読み込み
                                loadParameters(response.get(0).get("ty").toString());
                                //右侧默认值判断标志
                                for (int i = 0; i < response.size(); i++) {
                                    //振り分け
                                    HashMap<String, Object> uidMap = new HashMap<>();
                                    //下
                                    HashMap<String, Object> dataMap = new HashMap<>();
                                    //uidget
                                    uidMap.put("uid", response.get(i).get("uid"));
                                    // defaultFlag starts true and turns false at the first
                                    // parameter whose reply value is more than 0.3 away from its
                                    // default. After that, no further parameters are compared for
                                    // this UID.
                                    boolean defaultFlag = true;
                                    //詳細獲得 -- 双ループ
                                    Set<Map.Entry<String,Object>> valueSetUid = response.get(i).entrySet();
                                    // The outer loop walks the expected parameters in file order,
                                    // and the inner loop looks for a reply field with the same
                                    // key. Reply fields that match no code are left out of the
                                    // details, and a parameter with no matching field is skipped.
                                    for (int j = 0; j < defaultMessage.size(); j++) {
                                        for (Map.Entry<String,Object> valueSet : valueSetUid) {
                                            String key = valueSet.getKey();
                                            Object value = valueSet.getValue();
                                            // A parameter coded DB, in any case, is not taken from
                                            // the reply: it is stored as 600 with its index, for
                                            // example "600,4" for the fifth parameter, and is
                                            // never compared.
                                            if(defaultMessage.get(j).get("code").toString().equalsIgnoreCase("DB")) {
                                                dataMap.put("DB", "600"+","+String.valueOf(j));
                                                break;
                                            }else if(defaultMessage.get(j).get("code").toString().equals(key)){
                                                    // The value is stored with the parameter's index, so
                                                    // a reply value 5.2 for the second parameter becomes
                                                    // "5.2,1".
                                                    dataMap.put(key, value + "," + String.valueOf(j));
                                                if(defaultFlag){
                                                // Compares the file's default with the reply value,
                                                // for example default 5.0 and reply 5.4 differ by
                                                // 0.4 and clear the flag.
                                                defaultFlag = isWithinTolerance(defaultMessage.get(j).get("value").toString(),value.toString());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // The result is stored with the UID as "1" or "0". With an
                                    // empty defaultMessage nothing is compared, so the flag stays
                                    // "1" and the details stay empty.
                                    if(defaultFlag){
                                        uidMap.put("successFlag","1");
                                    }else{
                                        uidMap.put("successFlag","0");
                                    }
                                    showUids.add(uidMap);
                                    //下のdata
                                    originList.add(dataMap);
                                }
                                // Notified once, after the whole page is appended.
                                uidListAdapter.notifyDataSetChanged();
                                //SELECT FIRST
                                if (all_device.getSelectedItemPosition()==-1&&originList.size()>0) {
                                    uidListAdapter.setSelectedPosition(0);
                                    showDetails(0);
                                }
                            }
                        }
                    }else{
                        showShortToast(getResources().getString(R.string.config_getting_failed_text));
                    }
                    break;
                case 1:
                    // The loading indicator shown by the send button is closed and the button
                    // enabled before the reply is checked.
                    dismissLoading();
                    message_set.setEnabled(true);
                    if(response!=null) {
                        if(!response.isEmpty()) {
                            // Only the first row's ty is checked; the error and success markers
                            // each get a toast, and other values show nothing.
                            if (response.get(0).get("ty").equals("error_ecuid")) {
                                showShortToast(getResources().getString(R.string.error_ecuid));
                            } else if (response.get(0).get("ty").equals("set_success")) {
                                //SUCCESS
                                showShortToast(getResources().getString(R.string.config_send_success_text));
                            }
                        }
                    }else{
                        // A null reply means the send itself failed.
                        showShortToast(getResources().getString(R.string.config_sent_failed_text));
                    }
                    break;
            }
        }
    };
    //パラメータ読み込み
    private void loadParameters(String code) {
        String jsonData;
        JSONArray jsonArray;
        List<Map<String, Object>> equipMessages = new ArrayList<>();
        // defaultMessage is emptied first, and matching rows are only added after every row has
        // parsed. If reading or parsing throws, it therefore stays empty.
        defaultMessage.clear();
        try {
            // The asset is a JSON array of rows, each row an array of columns read by position.
            jsonData = AssetJsonUtils.readAssetFile("parameters.json");
            jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray row = jsonArray.getJSONArray(i);
                Map<String, Object> map = new HashMap<>();
                for(int k = 0; k < row.length(); k++){
                    String temp = row.getString(k);
                    // A literal "null" column becomes an empty string. In column 2 that empty
                    // string makes Double.valueOf throw, which ends the whole load through the
                    // catch.
                    if(temp.equalsIgnoreCase("null")){
                        temp="";
                    }
                    // Columns map to named keys by index. Column 3 and any column after 9 are
                    // ignored.
                    switch (k) {
                        case 0:
                            map.put("ty", temp);
                            break;
                        case 1:
                            map.put("name", temp);
                            break;
                        case 2:
                            // The default is kept as a Double, so toString gives text like "5.0"
                            // that isWithinTolerance can parse back.
                            map.put("value", Double.valueOf(temp));
                            break;
                        case 4:
                            map.put("unit", temp);
                            break;
                        case 5:
                            map.put("min", temp);
                            break;
                        case 6:
                            map.put("max", temp);
                            break;
                        case 7:
                            map.put("flag", temp);
                            break;
                        case 8:
                            map.put("code", temp);
                            break;
                        case 9:
                            map.put("tyCode", temp);
                            break;
                    }
                }
                equipMessages.add(map);
            }
            // Only rows whose tyCode equals the ty from the reply are kept, in file order.
            for (int j = 0; j < equipMessages.size(); j++) {
                Map<String, Object> map = equipMessages.get(j);
                if (code.equals(map.get("tyCode"))) {
                    defaultMessage.add(map);
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the handler then goes on with an empty defaultMessage.
            e.printStackTrace();
        }
    }
    //デバイスデータ取得
    private void getDatas() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EcuClient ecuClient = new EcuClient();
                    Message msg = handler.obtainMessage();
                    //response★上の表示
                    msg.obj=ecuClient.requestProtectionParams("01",page,uidList, ecuid,uid);
                    msg.what=0;
                    handler.sendMessage(msg);
                }
            }).start();
    }
    //UI初期化
    private void initView() {
        message_set = (Button)findViewById(R.id.message_set);
        all_device = (ListView)findViewById(R.id.all_device);
        all_data=(ListView)findViewById(R.id.all_data);
        //UID紐づけ
        uidListAdapter = new UidAdapter(this,showUids, R.layout.item_uid,null,null);
        all_device.setAdapter(uidListAdapter);
        detailListAdapter_1=new DetailListAdapter(this,data_list,R.layout.item_detail_all,null,null);
        all_data.setAdapter(detailListAdapter_1);
        // The refresh layouts are set up before the first fetch is started.
        initRefresh();
        //クリア
        showUids.clear();
        originList.clear();
        //ロード表示
        showLoading(this);
        //デバイスデータ
        getDatas();
        // A click highlights the row, redraws the list, and shows the stored parameters at the
        // same index in originList.
        all_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                uidListAdapter.setSelectedPosition(position);
                uidListAdapter.notifyDataSetInvalidated();
                //下
                showDetails(position);
            }
        });
        message_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator stays up and the button stays disabled until message 1 arrives.
                showLoading(Protection60Data.this);
                //ボタンクリック制御
                message_set.setEnabled(false);
                // Same request as a read except for the first argument; the reply is posted as
                // message 1.
                new Thread(new Runnable() {
                    Message msg = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        //response★下の表示
                        msg.obj = ecuClient.requestProtectionParams("05",page,uidList, ecuid,uid);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    /**
     * Parses both strings as doubles and accepts a difference of at most 0.3: 5.0 against 5.2
     * passes, 5.0 against 5.4 fails. A string that is not a number makes parseDouble throw
     * NumberFormatException to the caller.
     */
    private boolean isWithinTolerance(String value1, String value2) {
        double num1 = Double.parseDouble(value1);
        double num2 = Double.parseDouble(value2);
        double difference = Math.abs(num1 - num2);
        return !(difference > 0.3);
    }

    //リフレッシュ初期化
    private void initRefresh(){
        refreshLayout = ((RefreshLayout) findViewById(R.id.refreshLayout));
        refreshLayout_2 = ((RefreshLayout) findViewById(R.id.refreshLayout_2));
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        BallPulseFooter ballPulseFooter1 = new BallPulseFooter(this);
        ballPulseFooter1.setSpinnerStyle(com.scwang.smartrefresh.layout.constant.SpinnerStyle.Scale);
        refreshLayout_2.setRefreshFooter(ballPulseFooter1);
        refreshLayout.setEnableAutoLoadMore(false);
        // The upper layout never loads more; paging is left to refreshLayout_2.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh discards all loaded pages and fetches page 1 again.
                refreshLayout.resetNoMoreData();
                page=1;
                showUids.clear();
                originList.clear();
                uidListAdapter.notifyDataSetChanged();
                getDatas();
            }
        });
        // refreshLayout_2 only loads more, also when the list does not fill the screen.
        refreshLayout_2.setEnableRefresh(false);
        refreshLayout_2.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout_2.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // page is the next page to fetch, so loads run while it is at most allpage. With
                // allpage 3, pages 2 and 3 are loaded. At page 4 only the toast is shown, and
                // load-more stays enabled, so each further pull shows it again.
                if (page<allpage+1) {
                    refreshLayout_2.finishLoadMore();
                    getDatas();
                }else{
                    refreshLayout_2.finishLoadMore();
                    showShortToast(getResources().getString(R.string.message_verify_text));
                }
            }
        });
    }
    //下
    private void showDetails(int position) {
        // Rebuilds the bottom list from originList at position, which must be a valid index.
        data_list.clear();
        Map<String,Object> hashMap = originList.get(position);
        for (Map.Entry<String,Object> valueSet : hashMap.entrySet()){
            Map<String, Object> dataMap_1 = new HashMap<>();
            String key = valueSet.getKey();
            // Each "value,index" string is split, so "5.2,1" becomes a row with item "1" and the
            // parameter key mapped to "5.2".
            String[] value = valueSet.getValue().toString().split(",");
            dataMap_1.put("item",value[1]);
            dataMap_1.put(key, value[0]);
            data_list.add(dataMap_1);
        }
        detailListAdapter_1=new DetailListAdapter(this,data_list,R.layout.item_detail_all,null,null);
        all_data.setAdapter(detailListAdapter_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.d_protection_data);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView)findViewById(R.id.title)).setText(R.string.console_item_protect_param);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //toolbarClick
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView runs last because it needs the layout and starts the first fetch.
        initView();
    }
}
