/*
 * Shows a list of per-unit maximum power rows read through EcuClient and lets the user change, add
 * or clear them. loadData and each button start a worker thread that calls sendMaxPowerCommand
 * with a two-digit code ("01" on load and refresh, "02" or "03" on confirm, "04" on clear) and the
 * current changedList. The worker stores the reply in powerList, then posts a message whose what
 * field (0, 1 or 2) picks a branch in handler. That branch runs on the main thread and dismisses
 * the loading view, rebuilds the adapter or shows a toast. powerEdited and changedList are shared
 * with PowerAdapter through collectChanges, and together they decide which confirm command is
 * sent.
 */
package com.elbetia.ecu_r.InstallerPackage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.EcuClient;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最大功率设置.
 */
public class MaxPower extends BaseActivity {

    private ListView listView;


    private PowerAdapter adapter;
    /**
     * Written by worker threads and read by handler after their message arrives; a reply's first
     * entry carries the "command" and "result" keys, and rows carry "uid", "power_set" and
     * "power_real".
     */
    private List<Map<String, String>> powerList = new ArrayList<>();
    /**
     * Rows sent on confirm: either the single {"power_set": value} map built by the add dialog, or
     * the filled rows taken from the adapter by collectChanges.
     */
    private List<Map<String, String>> changedList = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private Button confirmButton;
    private Button addButton;
    private Button clearButton;

    /**
     * Set to true only when the add dialog accepts a value; typing in any row resets it through
     * collectChanges, so confirm then sends "03" instead of "02".
     */
    private boolean powerEdited = false;

    private void initRefresh() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshLayout.resetNoMoreData();
                // Empties the list before reloading; this blanks the shown rows only while the
                // adapter is still backed by powerList, not after the add dialog has swapped in
                // its own row list.
                powerList.clear();
                adapter.notifyDataSetChanged();
                // The reply's what=0 message stops the spinner through finishRefresh in handler.
                loadData();
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        clearButton = findViewTyped(R.id.buttonClear);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        addButton = findViewTyped(R.id.buttonModify);
        confirmButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        // Starts out sharing powerList, which is still empty here; handler later replaces this
        // adapter with one over the reply list.
        adapter = new PowerAdapter(this, powerList, R.layout.max_power_ele, null, null);

        listView.setAdapter(adapter);
        showLoading(this);
        loadData();
        // Runs after loadData has started, but handler reads refreshLayout only when it processes
        // the message on the main thread after onCreate returns, so the field is already set by
        // then.
        initRefresh();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard as soon as the user begins a touch drag; other scroll
                // states leave the keyboard as it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }


    /**
     * Called by PowerAdapter's text watcher after every edit in a row. It drops the add-dialog
     * state and takes as changedList the rows whose power_set is not "65535", "0" or empty. These
     * are the adapter's own row maps, so later edits to those rows also show up in changedList.
     */
    public void collectChanges(){
        powerEdited = false;
        changedList.clear();
        changedList = adapter.getFilledItems();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonConfirm) {
                if (powerEdited){   //点击后发生过输入
                    showLoading(MaxPower.this);
                    // Sends only the value entered in the add dialog, with command "02"; the reply
                    // is handled as message 1.
                    new Thread(new Runnable() {
                        Message message = new Message();
                        @Override
                        public void run() {
                            EcuClient ecuClient = new EcuClient();
                            powerList = ecuClient.sendMaxPowerCommand("02", changedList);
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {        //未添加或点击后无输入
                    // Reached when nothing was added, or a row was typed in after the last add.
                    // Every row not at "65535" must lie in 20–500, and at least one filled row
                    // must exist before "03" is sent.
                    if (adapter.isAllPowerValid()){     //判断添加列表和以前的列表
                        if (changedList.size() != 0){
                            showLoading(MaxPower.this);
                            new Thread(new Runnable() {
                                Message message = new Message();
                                @Override
                                public void run() {
                                    EcuClient ecuClient = new EcuClient();
                                    powerList = ecuClient.sendMaxPowerCommand("03", changedList);
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }).start();
                        }else {
                            // changedList is empty when no row has been typed in since loading, or
                            // when every edited row was cleared, so the notice is shown and
                            // nothing is sent.
                            showErrorDialog(MaxPower.this, R.string.max_power_notice);
                        }
                    }else {
                        showErrorDialog(MaxPower.this, R.string.error);
                    }
                }
            } else if(v.getId() == R.id.buttonModify){
                final EditText input = new EditText(MaxPower.this);
                input.setBackgroundResource(R.drawable.edittext_shape);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                input.requestFocus();
                input.setHint("20-500W");
                AlertDialogBuilder builder = new AlertDialogBuilder(MaxPower.this);
                builder.setTitle(R.string.add_power);
                builder.setCancelable(false);
                builder.setView(input);
                builder.setNegativeButton(getResources().getString(R.string.cancel),null);
                builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int power;
                        try {
                            // Parses the text as a double and truncates it, so "20.9" gives 20 and
                            // passes while "19.9" gives 19 and fails; the raw text, decimals
                            // included, is what gets stored and sent.
                            power = (int)Double.parseDouble(input.getText().toString());
                        } catch (NumberFormatException e) {
                            // empty or non-numeric input counts as out of range
                            power = -1;
                        }
                        if (power >= 20 && power <= 500) {
                            // Replaces any earlier selection with a single map holding only the
                            // entered text.
                            changedList.clear();
                            powerEdited = true;
                            Map<String, String> map = new HashMap<>();
                            map.put("power_set", input.getText().toString());
                            changedList.add(map);
                            // Writes the value into every row the list shows (powerList may hold
                            // a set or clear reply by now) so the rebuilt list shows it before
                            // anything is sent.
                            List<Map<String, String>> rows = new ArrayList<>();
                            for(int i = 0; i < adapter.getCount(); i++){
                                Map<String, String> m = (Map<String, String>) adapter.getItem(i);
                                m.put("power_set", input.getText().toString());
                                rows.add(m);
                            }
                            // A new adapter over the copied rows makes the ListView rebind every
                            // row; its selectedPosition starts again at -1, so no row regains
                            // focus.
                            adapter = new PowerAdapter(MaxPower.this, rows, R.layout.max_power_ele, null, null);
                            listView.setAdapter(adapter);
                        }else {
                            showErrorDialog(MaxPower.this, R.string.error);
                        }
                    }
                });
                builder.create().show();
            } else if (v.getId() == R.id.buttonClear){
                showLoading(MaxPower.this);
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        // Sends "04" along with whatever changedList currently holds; the reply is
                        // handled as message 2.
                        powerList = ecuClient.sendMaxPowerCommand("04", changedList);
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    };


    /**
     * Used at start-up and by pull-to-refresh. The read always goes out with command "01", and its
     * reply is handled as message 0, which also ends a running refresh.
     */
    public void loadData() {
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                powerList = ecuClient.sendMaxPowerCommand("01", changedList);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * A Handler built without a Looper argument binds to the thread that creates it. As an
     * activity field it is created on the main thread, so handleMessage can touch views that the
     * worker threads must not.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:       //read power
                    dismissLoading();

                    if (refreshLayout.isRefreshing())
                        refreshLayout.finishRefresh();

                    // A null or empty list means there was no reply, and a first entry with result
                    // "-1" is shown as a timeout. Otherwise the rows are shown only when the reply
                    // echoes command "01".
                    if (powerList == null || powerList.isEmpty()) {
                        showShortToast(getResources().getString(R.string.read_error));
                    } else if (!"-1".equals(powerList.get(0).get("result"))) {
                        if ("01".equals(powerList.get(0).get("command"))) {
                            adapter = new PowerAdapter(MaxPower.this, powerList, R.layout.max_power_ele, null, null);
                            listView.setAdapter(adapter);
                        }
                    } else {
                        showShortToast(getResources().getString(R.string.timeout_error));
                    }
                    break;

                case 1:         //set power
                    dismissLoading();

                    if (powerList == null || powerList.isEmpty()) {
                        showShortToast(getResources().getString(R.string.eco_power_failed));
                    } else if (!"-1".equals(powerList.get(0).get("result"))) {
                        // Result "0" counts as success for both "02" and "03"; any other result
                        // shows the failure text.
                        if ("02".equals(powerList.get(0).get("command")) || "03".equals(powerList.get(0).get("command"))) {
                            if ("0".equals(powerList.get(0).get("result"))) {
                                showShortToast(getResources().getString(R.string.power_set_success));
                            } else {
                                showShortToast(getResources().getString(R.string.eco_power_failed));
                            }
                        } else if ("04".equals(powerList.get(0).get("command"))) {
                            showShortToast(getResources().getString(R.string.col_82));
                        }
                    } else {
                        showShortToast(getResources().getString(R.string.timeout_error));
                    }
                    break;

                case 2:         //clear power
                    dismissLoading();
                    if (powerList == null || powerList.isEmpty()){
                        showShortToast(getResources().getString(R.string.col_81));
                    }else if (!"-1".equals(powerList.get(0).get("result"))){
                        // Only a reply that echoes "04" gives feedback: result "0" shows col_82
                        // and any other result shows col_81, while a reply with another command
                        // shows nothing.
                        if("04".equals(powerList.get(0).get("command"))) {
                            if ("0".equals(powerList.get(0).get("result"))) {
                                showShortToast(getResources().getString(R.string.col_82));
                            } else {
                                showShortToast(getResources().getString(R.string.col_81));
                            }
                        }
                    }else{
                        showShortToast(getResources().getString(R.string.timeout_error));
                    }

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_max_power);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.set_power);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.theme);
        // Runs last so the layout is set before initViews looks up its views and starts the first
        // read.
        initViews();
    }
}
