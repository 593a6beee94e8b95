/*
 * Lists device uids with a check box each and sends shutdown or start requests for the checked
 * ones through EcuClient. initViews binds the views, installs an adapter over itemList and starts
 * a worker whose status reply reaches the handler as what 0. populateList then orders the rows and
 * sets a new adapter. Each button click first turns the adapter's checked uids into requestList on
 * the main thread. A worker then sends that list with a code chosen by the select-all box and
 * posts the reply as what 1. Workers hand results over only through message obj, and views change
 * only on the main thread.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RSDShutDown extends AppCompatActivity {
    private CheckBox selectAllCheckBox;
    private ListView listView;
    private Button shutDownButton, startButton;
    private ShutdownListAdapter adapter;
    /**
     * fillRequests assigns a fresh list on every click instead of clearing this one, so a later
     * click does not alter a list that a running worker has already captured; the initial load
     * sends it while it is still empty.
     */
    private List<Map<String, Object>> requestList = new ArrayList<>();
    private List<Map<String, Object>> resultList = new ArrayList<>();
    /**
     * Rows behind the adapter; populateList appends to it, and the select-all loops use its size
     * as the row count.
     */
    private List<Map<String, Object>> itemList = new ArrayList<>();

    /**
     * Worker threads post their reply as the message's obj, and it is stored in resultList here.
     * This handler runs on the main thread, so views are only touched here. what 0 is the initial
     * status load; what 1 is the reply to a shutdown or start command.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj may be null, and each case checks for that before reading rows.
            resultList = (List<Map<String, Object>>) msg.obj;
            switch (msg.what){
                case 0 :
                    if (resultList != null) {
                        if (!resultList.isEmpty()) {
                            // A first row with uid "nouid" ends handling with no toast and leaves
                            // the empty list shown.
                            if (resultList.get(0).get("uid").equals("nouid")){
                                return;
                            }
                            populateList();
                        } else {
                            Toast.makeText(RSDShutDown.this, R.string.error_ecuid, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RSDShutDown.this, R.string.error_server_null, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1 :
                    if (resultList == null){
                        Toast.makeText(RSDShutDown.this, R.string.error_ecuid, Toast.LENGTH_SHORT).show();
                    }else {
                        // Only the first row's uid is read: "success" gives the success toast, and
                        // any other value gives the failure toast.
                        if (resultList.get(0).get("uid").equals("success")){
                            Toast.makeText(RSDShutDown.this, R.string.setting_succeeded, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(RSDShutDown.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Orders the rows with status "01" first, then "00", then "02", each group sorted by numeric
     * uid; rows with any other status are left out. Example: (uid 5, "00"), (9, "01"), (1, "02"),
     * (3, "01") gives 3, 9, 5, 1. Each kept row is copied into a new map holding only uid and
     * status.
     */
    private void populateList(){
        List<Map<String, Object>> pwroffList = new ArrayList<>();
        List<Map<String, Object>> faultList = new ArrayList<>();

        for (int i = 0;i<resultList.size();i++){
            if (resultList.get(i).get("status").equals("01")){
                Map<String, Object> item = new HashMap<>();
                item.put("uid",resultList.get(i).get("uid"));
                item.put("status",resultList.get(i).get("status"));
                itemList.add(item);
            }else if (resultList.get(i).get("status").equals("00")){
                Map<String, Object> item = new HashMap<>();
                item.put("uid",resultList.get(i).get("uid"));
                item.put("status",resultList.get(i).get("status"));
                pwroffList.add(item);
            }else if (resultList.get(i).get("status").equals("02")){
                Map<String, Object> item = new HashMap<>();
                item.put("uid",resultList.get(i).get("uid"));
                item.put("status",resultList.get(i).get("status"));
                faultList.add(item);
            }
        }
        sortByUid(itemList);
        sortByUid(pwroffList);
        sortByUid(faultList);
        pwroffList.addAll(faultList);
        itemList.addAll(pwroffList);
        // The fresh adapter over itemList takes the place of the empty one set in initViews.
        adapter = new ShutdownListAdapter(RSDShutDown.this, itemList, R.layout.shutdown_listitem, null, null);
        listView.setAdapter(adapter);
    }

    /**
     * Must run after setContentView, since the views found here come from the shutdown_service
     * layout.
     */
    private void initViews() {
        selectAllCheckBox = findViewById(R.id.selectAll);
        listView = findViewById(R.id.listView_listitem);
        shutDownButton = findViewById(R.id.shutdown);
        startButton = findViewById(R.id.start);
        selectAllCheckBox.setChecked(false);
        // An adapter exists from the start, so fillRequests and the select-all listener have one
        // to read even before the status reply arrives.
        adapter = new ShutdownListAdapter(RSDShutDown.this, itemList, R.layout.shutdown_listitem, null, null);
        listView.setAdapter(adapter);
        resultList.clear();
        // Status load: code "3" with the still-empty requestList, answered on the handler as what
        // 0.
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                message.obj = ecuClient.sendRsdCommand("3",requestList);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();

        shutDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestList is filled here on the main thread, and the worker thread keeps this
                // one as its requests.
                fillRequests("01");
                new Thread(new Runnable() {
                    Message message = new Message();
                    List<Map<String, Object>> requests = requestList;
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        // The box is read on the worker at send time: code "1" when it is checked,
                        // "2" otherwise.
                        if (selectAllCheckBox.isChecked()){
                            message.obj = ecuClient.sendRsdCommand("1",requests);
                        }else {
                            message.obj = ecuClient.sendRsdCommand("2",requests);
                        }
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();

            }
        });

        // Same flow as shutdown, but each request carries status "00" and a checked select-all box
        // sends code "0"; when the box is unchecked, both buttons send code "2" and only the
        // request status tells them apart.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillRequests("00");
                new Thread(new Runnable() {
                    Message message = new Message();
                    List<Map<String, Object>> requests = requestList;
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        if (selectAllCheckBox.isChecked()){
                            message.obj = ecuClient.sendRsdCommand("0",requests);
                        }else {
                            message.obj = ecuClient.sendRsdCommand("2",requests);
                        }
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });

        // Writes a check state for positions 0 to itemList.size() - 1 and refreshes the rows.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked()){
                    for (int i = 0;i<itemList.size();i++){
                        adapter.getCheckStates().put(i,true);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    for (int i = 0;i<itemList.size();i++){
                        // When unchecking, only positions that are currently true are reset to
                        // false.
                        if (adapter.getCheckStates().get(i)){
                            adapter.getCheckStates().put(i,false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds one request per 12-character uid, each with the given status. Example: 24 characters
     * give two requests; 30 characters give 30 / 12 = 2 requests and the last 6 characters are
     * dropped; an empty string gives an empty list.
     */
    public  void fillRequests(String status){
        requestList = new ArrayList<>();
        String cmdString = adapter.getCheckedUids();
        // the checked UIDs come concatenated, 12 characters each
        for (int i = 0 ; i < cmdString.length()/12 ; i ++){
            Map<String,Object> request = new HashMap<>();
            request.put("uid",(cmdString.substring(i*12,i*12+12)));
            request.put("status",status);
            requestList.add(request);
        }
    }
    /**
     * Sorts the list in place, ascending by uid parsed as a long, so "9" sorts before "10"; a uid
     * that does not parse throws NumberFormatException.
     */
    public void sortByUid(List<Map<String, Object>> dataList){
        Collections.sort(dataList, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> map1, Map<String, Object> map2) {
                return Long.valueOf(map1.get("uid").toString()).compareTo(Long.valueOf(map2.get("uid").toString()));
            }
        });
    }

    /**
     * setChecked does not fire the box's OnClickListener, so this changes the box without
     * rewriting the adapter's check states.
     */
    public void setSelectAllChecked(Boolean state){
        selectAllCheckBox.setChecked(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown_service);
        Toolbar toolbar= findViewById(R.id. toolbar);
        // The empty toolbar title leaves the title TextView to show the screen name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(R.string.title_rapid_shutdown);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initViews();
    }
}
