/*
 * Lists items from the ECU client in a checkable list and sends the checked ones back to it.
 * onCreate builds the views with an empty adapter, then loadData fetches the list on a worker
 * thread and posts message 0. The Submit button sends the checked items with a different request
 * code on another thread and posts message 1. Both threads replace the shared resultList, and the
 * main-thread handler reads it after the message arrives, turning the first entry's "uid" into a
 * toast or a new adapter.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Gfdi_State extends AppCompatActivity {

    private GfdiAdapter adapter;

    /**
     * Written by worker threads and read by the handler. The field is reassigned, not changed in
     * place, so the adapter built in initViews keeps the empty list it started with until the
     * handler builds a new adapter.
     */
    private List<Map<String,Object>> resultList = new ArrayList<>();

    /**
     * Empty until the first submit, so the load started from onCreate sends an empty selection.
     */
    private List<Map<String,Object>> selectedList = new ArrayList<>();

    private Button submitButton;

    private CheckBox selectAllCheckBox;

    private ListView listView;

    private void initViews(){
        submitButton = findViewById(R.id.submit_button);
        selectAllCheckBox = findViewById(R.id.check_all);
        listView = findViewById(R.id.listview);
        selectAllCheckBox.setChecked(false);
        // Starts over the still-empty resultList, so the list stays blank until message 0 arrives.
        adapter = new GfdiAdapter(Gfdi_State.this,resultList,R.layout.item_layout,null,null);
        listView.setAdapter(adapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList = adapter.getCheckedItems();
                // With nothing checked, no request is made and no feedback is shown.
                if(!selectedList.isEmpty()) {
                    new Thread(new Runnable() {
                        Message message = new Message();
                        @Override
                        public void run() {
                            EcuClient client = new EcuClient();
                            // The reply replaces resultList, but on message 1 the handler only
                            // reads it for a toast and does not build a new adapter, so the rows
                            // on screen stay as they were.
                            resultList = client.gfdiRequest("02",selectedList);
                            message.what=1;
                            handler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches walk indices 0 to size-1 of the adapter's items and then notify it
                // so the row checkboxes redraw; unchecking writes false only to entries that are
                // currently true.
                if(selectAllCheckBox.isChecked()){
                    for(int i=0;i<adapter.getAllItems().size();i++){
                        adapter.getCheckedStates().put(i,true);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    for(int i=0;i<adapter.getAllItems().size();i++){
                        if(adapter.getCheckedStates().get(i)){
                            adapter.getCheckedStates().put(i,false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and its toasts and adapter changes run on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            if(message.what==0){
                if(resultList!=null){
                    if(!resultList.isEmpty()){
                        // Only the first entry is checked for the error marker. A null list means
                        // the request failed, while an empty list shows nothing.
                        if(resultList.get(0).get("uid").equals("error_ecuid")){
                            Toast.makeText(Gfdi_State.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                        }else {
                            adapter = new GfdiAdapter(Gfdi_State.this,resultList,R.layout.item_layout,null,null);
                            listView.setAdapter(adapter);
                        }
                    }
                }else {
                    Toast.makeText(Gfdi_State.this,R.string.settings_Failed,Toast.LENGTH_SHORT).show();
                }
            }else if(message.what==1){
                if(resultList!=null){
                    if(!resultList.isEmpty()){
                        if(resultList.get(0).get("uid").equals("error_ecuid")){
                            Toast.makeText(Gfdi_State.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                        }else if(resultList.get(0).get("uid").equals("set_success")){
                            Toast.makeText(Gfdi_State.this,R.string.settings_successfully,Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    // On a submit, a null reply shows cantDetect rather than the settings_Failed
                    // toast used for the initial load.
                    Toast.makeText(Gfdi_State.this,R.string.cantDetect,Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void loadData(){
        new Thread(new Runnable() {
            // Built in the Runnable's field initializer, so each call gets its own Message, which
            // is sent once.
            Message message = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                // Sends whatever selectedList holds; on the call from onCreate it is still empty.
                resultList = client.gfdiRequest("01",selectedList);
                message.what=0;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * setChecked does not fire the checkbox's OnClickListener, so this changes only the box on
     * screen and leaves the adapter's checked states as they are.
     */
    public void setSelectAll(Boolean selected) {
        selectAllCheckBox.setChecked(selected);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gfdi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView textView = findViewById(R.id.title);
        textView.setText(R.string.Gfdi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // initViews must run first, because the handler started by loadData uses listView, which
        // initViews looks up.
        initViews();
        loadData();
    }
}
