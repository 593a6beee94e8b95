/*
 * Lists modules with switches through ModuleSwitchAdapter and sends the chosen states through
 * EcuClient's switch command. onCreate runs initViews and then loadStatus, whose worker fetches
 * the current states with code "01". The send button takes the adapter's status list and asks for
 * confirmation, and a worker then sends it with "02" or "03". Workers store the reply straight
 * into resultList and post an empty message. The handler reads that shared field once the message
 * arrives: what 0 for the load and what 1 for a send.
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteControl extends AppCompatActivity {
    private Button commandButton;
    private Switch selectAllSwitch;
    private ListView listView;
    private ModuleSwitchAdapter adapter;
    /**
     * Written by workers and read by the handler, and it may be null after a reply.
     */
    private List<Map<String, Object>> resultList = new ArrayList<>();
    /**
     * Empty for the first load; the send button replaces it with the adapter's status list before
     * the worker sends it.
     */
    private List<Map<String, Object>> selectedList = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    if(resultList != null){
                        // An empty reply shows nothing and keeps the current rows.
                        if (!resultList.isEmpty()){
                            // A first-row uid of "error_ecuid" marks an error; any other reply
                            // becomes the list itself.
                            if(resultList.get(0).get("uid").equals("error_ecuid")){
                                Toast.makeText(RemoteControl.this, R.string.error_ecuid, Toast.LENGTH_SHORT).show();
                            }else{
                                // A new adapter wraps the reply list, so its rows become the
                                // module rows on screen.
                                adapter = new ModuleSwitchAdapter(RemoteControl.this, resultList, R.layout.module_switch_listitem, null, null);
                                listView.setAdapter(adapter);
                            }
                        }
                    }else{
                        Toast.makeText(RemoteControl.this, R.string.error_server_null, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if(resultList != null){
                        if (!resultList.isEmpty()){
                            // Only the first row is read, and a uid other than these two shows no
                            // toast.
                            if(resultList.get(0).get("uid").equals("error_ecuid")){
                                Toast.makeText(RemoteControl.this, R.string.error_ecuid, Toast.LENGTH_SHORT).show();
                            }else if (resultList.get(0).get("uid").equals("set_success")){
                                Toast.makeText(RemoteControl.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        // A null reply to a send shows the failure toast, while a null reply to
                        // the load shows the server-null toast.
                        Toast.makeText(RemoteControl.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the request off the main thread; onCreate calls this while selectedList is still empty.
     */
    public void loadStatus(){
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                resultList = ecuClient.sendSwitchCommand("01",selectedList);
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The first adapter wraps the initial empty resultList, so the button and switch listeners
     * have an adapter before the load returns.
     */
    public void initViews() {
        commandButton = findViewById(R.id.send);
        selectAllSwitch = findViewById(R.id.remote_switch);
        listView = findViewById(R.id.remote_listView);
        selectAllSwitch.setChecked(false);
        adapter = new ModuleSwitchAdapter(RemoteControl.this, resultList, R.layout.module_switch_listitem, null, null);
        listView.setAdapter(adapter);
        commandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList = adapter.buildStatusList();
                // When nothing is selected, no dialog opens and no request is sent.
                if (selectedList.isEmpty()){
                    return;
                }else {
                    new AlertDialog.Builder(RemoteControl.this)
                            .setTitle(R.string.set_confirm)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new Thread(new Runnable() {
                                        Message message =new Message();
                                        @Override
                                        public void run() {
                                            EcuClient ecuClient = new EcuClient();
                                            // Code "02" when getAllCheckState returns non-null,
                                            // "03" when it returns null.
                                            if(adapter.getAllCheckState() != null){
                                                resultList = ecuClient.sendSwitchCommand("02",selectedList);//执行指令
                                            }else{
                                                resultList = ecuClient.sendSwitchCommand("03",selectedList);//执行指令
                                            }
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing no sends nothing, and the dialog closes on its own.
                                    return;
                                }
                            })
                            .show();
                }
            }
        });
        selectAllSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllSwitch.isChecked()){
                    // The bound is the size of buildStatusList(), which is called again on each
                    // pass, and each position from 0 to size - 1 gets a check state.
                    for(int i= 0;i<adapter.buildStatusList().size();i++){
                        adapter.getCheckedStates().put(i,true);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    for (int i= 0;i<adapter.buildStatusList().size();i++){
                        // Only positions that are currently true are reset to false.
                        if (adapter.getCheckedStates().get(i))
                            adapter.getCheckedStates().put(i,false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setSelectAllChecked(Boolean isChecked){
        // A null value is ignored; setChecked does not fire the switch's OnClickListener, so check
        // states stay as they are.
        if (isChecked!=null){
            selectAllSwitch.setChecked(isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_switch);
        Toolbar toolbar= findViewById(R.id. toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(R.string.title_remote_control);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initViews must run first, because loadStatus's reply is shown through listView, which
        // initViews looks up.
        initViews();
        loadStatus();
    }
}
