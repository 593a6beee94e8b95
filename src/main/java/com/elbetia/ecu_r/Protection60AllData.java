/*
 * Shows protection parameter values per UID in two linked lists: UIDs on top and the selected
 * UID's fields below. A worker thread fetches one page of rows from EcuClient and posts it to the
 * main-thread handler as message 0. That handler advances the page counter, works out the page
 * count, and appends to showUids and originList in step, so both lists share one index per UID.
 * Pull-down refresh starts again from page 1, and load-more fetches further pages until the count
 * is reached. The send button runs its own request and gets its reply back as message 1.
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表示更新保護パラメータの値
 */

public class Protection60AllData extends AppCompatActivity{

    /**
     * Send button; it is disabled on click and enabled again only when message 1 arrives, so one
     * send is in flight at a time.
     */
    private Button message_set;
    /**
     * all_device lists the UIDs, all_data lists the fields of the UID selected in all_device.
     */
    private ListView all_device,all_data;
    /**
     * Used only for pull-down refresh; its load-more is switched off in initRefresh.
     */
    private RefreshLayout refreshLayout;
    /**
     * Used only for load-more; its pull-down refresh is switched off in initRefresh.
     */
    private RefreshLayout refreshLayout_2;
    //adapter --- 上
    private UidAdapter uidListAdapter;
    //adapter --- 下
    private DetailListAdapter detailListAdapter_1;
    //uid
    private List<Map<String,Object>> uidList = new ArrayList<>();
    //振り分けの
    private List<Map<String,Object>> showUids = new ArrayList<>();
    //詳細
    private List<Map<String,Object>> data_list = new ArrayList<>();
    //uidごとの詳細
    private List<Map<String, Object>> originList = new ArrayList<>();
    /**
     * Holds the last reply the handler received, from either a page read or a send.
     */
    private List<Map<String,Object>> response = new ArrayList<>();

    /**
     * Shown before the first fetch in initView and dismissed whenever a message 0 is handled.
     */
    private Dialog loadingDialog;
    //UID-ECUID
    private String uid = "";
    /**
     * uid and ecuid are passed unchanged to every EcuClient request; nothing in this class assigns
     * them.
     */
    private String ecuid = "";
    //ページ
    private int allpage = 1,page=1;
    //handler
    private Handler handler = new Handler(){
        // The Handler is built without a Looper, so it binds to the thread that creates the
        // activity, the main thread; that is why this method may touch views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each request hands its own reply over in its message, so a read and a write that
            // overlap never see each other's reply.
            response = (List<Map<String, Object>>) msg.obj;
            // msg.what tells the replies apart: 0 is a page read started by getDatas, 1 is the
            // reply to the send button.
            switch (msg.what) {
                case 0:
                    // Every read reply ends the loading dialog and any running refresh or
                    // load-more animation, whether or not the read worked.
                    LoadingDialogs.dismissDialog(loadingDialog);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout_2.isLoading()) {
                        refreshLayout_2.finishLoadMore();
                    }
                    // A null reply means the read failed; an empty list changes nothing and shows
                    // nothing.
                    if (response != null) {
                        if (!response.isEmpty()){
                            // When the first row's uid field holds the error marker, only a toast
                            // is shown and page is not advanced, so the same page is asked for
                            // again next time.
                            if(response.get(0).get("uid").equals("error_ecuid")){
                                Toast.makeText(Protection60AllData.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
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
                                // Each reply row adds one entry to showUids and one to originList
                                // at the same index, which showDetails relies on when a UID is
                                // clicked.
                                for (int i = 0; i < response.size(); i++) {
                                    Map<String, Object> uidMap = new HashMap<>();
                                    Map<String, Object> dataMap = new HashMap<>();
                                    //uidget
                                    uidMap.put("uid", response.get(i).get("uid"));
                                    //詳細獲得
                                    int flag=0;
                                    // The keys allnum, ty and uid are skipped; every other field
                                    // is stored as its value, a comma and a running number. A
                                    // field with value 12 that is visited third is stored as
                                    // "12,2". The numbering follows the HashMap's iteration order.
                                    for (Map.Entry<String, Object> valueSet : response.get(i).entrySet()) {
                                        String key = valueSet.getKey();
                                        Object value = valueSet.getValue();
                                        if (key.equals("allnum")||key.equals("ty")||key.equals("uid")){
                                        }else{
                                            dataMap.put(key, value+","+String.valueOf(flag));
                                            flag++;
                                        }
                                    }
                                    showUids.add(uidMap);
                                    originList.add(dataMap);
                                }
                                // The adapter is notified once, after all rows of the page are
                                // appended.
                                uidListAdapter.notifyDataSetChanged();
                                //SELECT FIRST
                                if(all_device.getSelectedItemPosition()==-1&&originList.size()>0) {
                                    uidListAdapter.setSelectedPosition(0);
                                    showDetails(0);
                                }
                            }
                        }
                    }else{
                        Toast.makeText(Protection60AllData.this,R.string.config_getting_failed_text,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // The button is enabled before the reply is examined, so another send is
                    // possible whether this one worked or not.
                    message_set.setEnabled(true);
                    if(response!=null) {
                        if(!response.isEmpty()) {
                            // Only the first row's ty is checked: the error marker and the success
                            // marker each get a toast, and any other value shows nothing.
                            if (response.get(0).get("ty").equals("error_ecuid")) {
                                Toast.makeText(Protection60AllData.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                            } else if (response.get(0).get("ty").equals("set_success")) {
                                //SUCCESS
                                Toast.makeText(Protection60AllData.this,R.string.config_send_success_text,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        // A null reply means the send itself failed.
                        Toast.makeText(Protection60AllData.this,R.string.config_sent_failed_text,Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };
    /**
     * The network call runs off the main thread. The result goes into the message, and the
     * handler reads it when message 0 arrives.
     */
    private void getDatas() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EcuClient ecuClient = new EcuClient();
                    Message msg = handler.obtainMessage();
                    // page is read when the thread runs, so the request asks for whatever page the
                    // handler last advanced to.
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
        // The UID adapter works on showUids itself, so the handler appends to that list in place
        // and then notifies.
        uidListAdapter = new UidAdapter(this,showUids, R.layout.item_uid,null,null);
        all_device.setAdapter(uidListAdapter);
        detailListAdapter_1=new DetailListAdapter(this,data_list,R.layout.item_detail_all,null,null);
        all_data.setAdapter(detailListAdapter_1);
        // The refresh layouts are set up before the first fetch is started.
        initRefresh();
        // Both lists are emptied so the first page starts from nothing.
        showUids.clear();
        originList.clear();
        //ロード表示
        loadingDialog = LoadingDialogs.showLoadingDialog(this, "");
        //デバイスデータ
        getDatas();
        // A click highlights the row, redraws the list so the highlight shows, and fills the
        // bottom list from the same index in originList.
        all_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                uidListAdapter.setSelectedPosition(position);
                uidListAdapter.notifyDataSetInvalidated();

                /**
                 *
                 * 詳細表示
                 */
                showDetails(position);
            }
        });
        message_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ボタンクリック保護
                message_set.setEnabled(false);
                // The send runs on its own thread with the same arguments as a read except the
                // first, and posts its reply as message 1.
                new Thread(new Runnable() {
                    Message msg = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        msg.obj = ecuClient.requestProtectionParams("05",page,uidList, ecuid,uid);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }


    //リフレッシュ初期化
    private void initRefresh(){
        // refreshLayout gets the pull-down header and refreshLayout_2 the load-more footer.
        refreshLayout = ((RefreshLayout) findViewById(R.id.refreshLayout));
        refreshLayout_2 = ((RefreshLayout) findViewById(R.id.refreshLayout_2));
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        BallPulseFooter ballPulseFooter1 = new BallPulseFooter(this);
        ballPulseFooter1.setSpinnerStyle(com.scwang.smartrefresh.layout.constant.SpinnerStyle.Scale);
        refreshLayout_2.setRefreshFooter(ballPulseFooter1);
        // The upper layout never loads more; paging is left to refreshLayout_2.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh discards all loaded pages and fetches page 1 again. Load-more is enabled
                // again because onLoadMore switches it off after the last page.
                refreshLayout.resetNoMoreData();
                page=1;
                showUids.clear();
                originList.clear();
                uidListAdapter.notifyDataSetChanged();
                refreshLayout_2.setEnableLoadMore(true);
                getDatas();
            }
        });
        // refreshLayout_2 only loads more, and may do so even when the list does not fill the
        // screen, so a short first page can still be extended.
        refreshLayout_2.setEnableRefresh(false);
        refreshLayout_2.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout_2.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // page is the next page to fetch, so page < allpage + 1 means it is at most
                // allpage. With allpage 3, loads run at page 2 and 3. Once page reaches 4, the
                // toast is shown and load-more is switched off until the next refresh.
                if (page<allpage+1) {
                    refreshLayout_2.finishLoadMore();
                    getDatas();
                }else{
                    refreshLayout_2.finishLoadMore();
                    Toast.makeText(Protection60AllData.this,R.string.message_verify_text,Toast.LENGTH_SHORT).show();
                    refreshLayout_2.setEnableLoadMore(false);
                }
            }
        });
    }
    //下
    private void showDetails(int position) {
        // The bottom list is rebuilt from scratch from the stored fields at position, which must
        // be a valid index into originList.
        data_list.clear();
        Map<String,Object> hashMap = originList.get(position);
        for (Map.Entry<String,Object> valueSet : hashMap.entrySet()){
            Map<String, Object> dataMap_1 = new HashMap<>();
            String key = valueSet.getKey();
            // Each stored "value,number" string is split at the comma, so "12,2" becomes a row
            // with item "2" and the field's key mapped to "12".
            String[] value = valueSet.getValue().toString().split(",");
            dataMap_1.put("item",value[1]);
            dataMap_1.put(key, value[0]);
            data_list.add(dataMap_1);
        }
        // A new adapter is set on every call instead of notifying the old one.
        detailListAdapter_1=new DetailListAdapter(this,data_list,R.layout.item_detail_all,null,null);
        all_data.setAdapter(detailListAdapter_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.a_protection_60);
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
        // initView runs last because it needs the toolbar layout in place and starts the first
        // fetch.
        initView();
    }
}
