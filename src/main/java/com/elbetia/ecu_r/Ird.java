/*
 * Lists inverter entries with values and sends IRD commands for them through EcuClient. onCreate
 * builds the views, then loadItems fetches the first rows. Three buttons share one click listener
 * that dispatches on view id to query, choose a level or clear. Each network call runs on a worker
 * that stores the reply in resultRows and posts a message whose what tells the handler how to read
 * it: 0 for the first list, 1 for a query reply, 2 for a clear reply. The level dialog sends
 * nothing; it only rebuilds the list.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ird extends AppCompatActivity {
    private Button queryButton;
    private Button setButton;
    private Button clearButton;
    private ListView itemList;
    private SetValueAdapter itemAdapter;
    private List<Map<String,Object>> resultRows = new ArrayList<>();
    /**
     * Rows taken on the last query press; loadItems and the clear button send whatever it holds at
     * that moment, which is an empty list before the first query.
     */
    private List<Map<String,Object>> selectedRows = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ird_query){
                // Only the entries the adapter reports as non-zero are sent; if there are none,
                // the press does nothing.
                selectedRows = itemAdapter.getNonZeroEntries();
                if (!selectedRows.isEmpty()){
                    // The command code depends on hasCompleteGroup: "02" when true, "03"
                    // otherwise; both replies go to case 1.
                    if (itemAdapter.hasCompleteGroup()){
                        new Thread(new Runnable() {
                            Message message = new Message();
                            @Override
                            public void run() {
                                EcuClient client = new EcuClient();
                                resultRows = client.sendIrdCommand("02",selectedRows);
                                message.what=1;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }else {
                        new Thread(new Runnable() {
                            Message message = new Message();
                            @Override
                            public void run() {
                                EcuClient client = new EcuClient();
                                resultRows = client.sendIrdCommand("03",selectedRows);
                                message.what=1;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }
                }
            }else if (v.getId() == R.id.ird_setting){
                // The dialog's which is 0-based, so the first level becomes setvalue 1 and the
                // third becomes setvalue 3 for every row.
                String[] groupSelect={getString(R.string.level1),getString(R.string.level2),getString(R.string.level3)};
                new AlertDialog.Builder(Ird.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.choose_one).setSingleChoiceItems(groupSelect, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies uid and result from the adapter's result entries, stamps the
                        // chosen level on each, and swaps in a new adapter over these rows.
                        List<Map<String, Object>> rows = new ArrayList<>();
                        List<Map<String, Object>> entries = itemAdapter.getResultEntries();
                        for (int i=0;i<entries.size();i++){
                            Map<String, Object> item = new HashMap<>();
                            item.put("uid",entries.get(i).get("uid").toString());
                            item.put("setvalue",(which+1));
                            item.put("result",entries.get(i).get("result").toString());
                            rows.add(item);
                        }
                        itemAdapter = new SetValueAdapter(Ird.this,rows, R.layout.setvalue_item,null,null);
                        itemList.setAdapter(itemAdapter);
                        dialog.dismiss();
                    }
                }).show();
            }else if (v.getId() == R.id.ird_clear){
                // Sends "04" with the rows from the last query and reports through case 2.
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient client = new EcuClient();
                        resultRows = client.sendIrdCommand("04",selectedRows);
                        message.what=2;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    };

    /**
     * All three cases treat null as no reply and a first row with uid "error_ecuid" as a network
     * error; an empty list shows nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if (resultRows != null){
                        if (!resultRows.isEmpty()) {
                            // Replaces the group layout set in initViews with the setvalue_item
                            // layout once rows arrive.
                            if (!resultRows.get(0).get("uid").equals("error_ecuid")) {
                                itemAdapter = new SetValueAdapter(Ird.this,resultRows, R.layout.setvalue_item,null,null);
                                itemList.setAdapter(itemAdapter);
                            }else {
                                Toast.makeText(Ird.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(Ird.this, R.string.daily_report_hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if (resultRows != null){
                        if (!resultRows.isEmpty()) {
                            if (!resultRows.get(0).get("uid").equals("error_ecuid")) {
                                // Only a first row with uid "set_success" is confirmed; any other
                                // uid gets no message.
                                if (resultRows.get(0).get("uid").equals("set_success")){
                                    Toast.makeText(Ird.this, R.string.send_command_ok, Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(Ird.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        // Unlike cases 0 and 2, a missing reply here shows the network-delay
                        // message.
                        Toast.makeText(Ird.this, R.string.network_dealy, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (resultRows != null){
                        if (!resultRows.isEmpty()) {
                            if (!resultRows.get(0).get("uid").equals("error_ecuid")) {
                                if (resultRows.get(0).get("uid").equals("set_success")){
                                    Toast.makeText(Ird.this, R.string.ird_clear_hint, Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(Ird.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(Ird.this, R.string.daily_report_hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void initViews(){
        itemList = findViewById(R.id.setting_list);
        queryButton = findViewById(R.id.ird_query);
        setButton = findViewById(R.id.ird_setting);
        clearButton = findViewById(R.id.ird_clear);

        queryButton.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        // Attached before loading so the list has an adapter at once, using the group layout until
        // loadItems replies.
        itemAdapter = new SetValueAdapter(this,resultRows, R.layout.setvalue_group_inverter,null,null);
        itemList.setAdapter(itemAdapter);
    }

    public void loadItems(){
        // Sends "01" with the current selectedRows and reports through case 0.
        Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                resultRows = client.sendIrdCommand("01",selectedRows);
                message.what=0;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ird);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.ird);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews must run first, because the click listener and the handler both use itemList
        // and itemAdapter.
        initViews();
        loadItems();
    }
}
