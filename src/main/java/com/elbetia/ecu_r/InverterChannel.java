/*
 * Lets the user pick a new channel for checked inverters and send it through EcuClient. On start,
 * a worker thread reads the current signal channel. The main-thread handler then selects that
 * channel in the second spinner, shows it, and starts a second worker that fetches the device rows
 * for the checkbox list. The confirm button sends either an all-devices or a per-UID command, with
 * the current signal channel and the channel chosen in the first spinner. Worker threads only
 * write fields (signalInfo, deviceRows, commandOk) and post a message; the handler reads those
 * fields and updates the views.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InverterChannel extends AppCompatActivity {
    /**
     * The 16 target channels, 0B to 1A, offered in channelSpinner; the chosen one ends up in
     * selectedChannel.
     */
    private List<StringPair> channelItems;      //定义通道选择项的列表
    /**
     * The same 16 entries behind a leading "00", 17 in all, so the handler's fixed 17-step search
     * covers every item of the second spinner.
     */
    private List<StringPair> channelItemsWithNone;      //定义通道选择项的列表
    private Spinner channelSpinner;    //定义通道选择下拉列表
    private Button confirmButton;          //定义确认按钮
    private ListView deviceList;         //定义ID列表
    private CheckBox selectAllBox;    //定义全选复选框
    private CheckAdapter deviceAdapter;    //ID列表适配器
    private Map<String, Object> signalInfo;
    private ArrayAdapter<StringPair> channelAdapter;
    private ArrayAdapter<StringPair> channelAdapterAll;
    /**
     * Starts as "00" and is replaced by the reported channel or by the user's pick in
     * signalChannelSpinner; it is the first argument of both channel commands.
     */
    private String signalChannel="00";
    private String selectedChannel;
    /**
     * UIDs of the checked rows joined with no separator, passed only in the per-UID branch of
     * sendCommand.
     */
    private String selectedUids;
    /**
     * Result of the last channel command, written by a worker thread and read in case 0 of the
     * handler; null means the client gave no answer.
     */
    private Boolean commandOk;
    private Spinner signalChannelSpinner;
    private TextView channelText;
    /**
     * Starts empty so initViews can build an adapter before any data arrives; loadDevices replaces
     * the whole list.
     */
    private List<Map<String,Object>> deviceRows = new ArrayList<>();

    /**
     * Runs on the main thread; every worker here stores its result in a field and then posts a
     * message whose what selects the branch: 0 for the command result, 1 for the current signal
     * channel, 2 for the device rows.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Three outcomes: true shows success, false a network error, null a
                    // network-delay message.
                    if (commandOk!=null){
                        if (commandOk){
                            Toast.makeText(InverterChannel.this, R.string.send_command_ok,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(InverterChannel.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(InverterChannel.this, R.string.network_dealy, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // A non-empty signalInfo must hold a "signal_channel" entry. The loop compares
                    // it case-insensitively with the text of each of the 17 items, so a reported
                    // "0b" still selects "0B"; if nothing matches, the spinner stays put and the
                    // device list is never loaded.
                    if (!signalInfo.isEmpty()){
                        signalChannel = signalInfo.get("signal_channel").toString();
                        for (int i=0;i<17;i++){
                            if (signalChannel.equalsIgnoreCase(channelAdapterAll.getItem(i).toString())){
                                signalChannelSpinner.setSelection(i,true);
                                channelText.setText(signalChannel);
                                // Devices are fetched only after the signal channel has been
                                // matched.
                                loadDevices();
                                break;
                            }
                        }
                    }
                    break;
                case 2:
                    // A null or empty reply keeps the current adapter, so the list is left as it
                    // was.
                    if (deviceRows != null && !deviceRows.isEmpty()){
                        deviceAdapter = new CheckAdapter(InverterChannel.this, deviceRows, R.layout.inv_id_checkbox_item, null,null);
                        deviceList.setAdapter(deviceAdapter);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the device rows off the main thread and posts message 2; the Message is created on
     * the caller's thread and sent once from the worker.
     */
    private void loadDevices(){
        Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                deviceRows = client.fetchRows();
                message.what=2;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Must run after initViews has looked up both spinners, since it sets their adapters and
     * listeners.
     */
    public void initSpinners(){
        channelItems = new ArrayList<>();
        channelItemsWithNone = new ArrayList<>();
        channelItems.add(new StringPair("0B","0B"));
        channelItems.add(new StringPair("0C","0C"));
        channelItems.add(new StringPair("0D","0D"));
        channelItems.add(new StringPair("0E","0E"));
        channelItems.add(new StringPair("0F","0F"));
        channelItems.add(new StringPair("10","10"));
        channelItems.add(new StringPair("11","11"));
        channelItems.add(new StringPair("12","12"));
        channelItems.add(new StringPair("13","13"));
        channelItems.add(new StringPair("14","14"));
        channelItems.add(new StringPair("15","15"));
        channelItems.add(new StringPair("16","16"));
        channelItems.add(new StringPair("17","17"));
        channelItems.add(new StringPair("18","18"));
        channelItems.add(new StringPair("19","19"));
        channelItems.add(new StringPair("1A","1A"));

        // Prepending "00" makes channelItemsWithNone one item longer than channelItems.
        channelItemsWithNone.add(new StringPair("00","00"));
        channelItemsWithNone.addAll(channelItems);

        channelAdapter = new ArrayAdapter<>(InverterChannel.this, android.R.layout.simple_spinner_item, channelItems);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // getFirst of the selected pair becomes the target channel that sendCommand
                    // sends.
                    selectedChannel = ((StringPair) channelSpinner.getSelectedItem()).getFirst();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        channelAdapterAll = new ArrayAdapter<>(InverterChannel.this, android.R.layout.simple_spinner_item, channelItemsWithNone);
        channelAdapterAll.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        signalChannelSpinner.setAdapter(channelAdapterAll);
        signalChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When case 1 of the handler moves this spinner, this listener also stores that
                // item's first value.
                signalChannel = ((StringPair) signalChannelSpinner.getSelectedItem()).getFirst();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Binds the views and installs an empty device adapter, so the list and the select-all box
     * work before data arrives. It then starts the signal-info fetch that drives the rest of the
     * loading chain.
     */
    public void initViews() {
        channelText = findViewById(R.id.signal_channel);
        confirmButton = findViewById(R.id.request_conf);
        signalChannelSpinner = findViewById(R.id.signal_sprinner);
        channelSpinner = findViewById(R.id.inverter_channel_spinner);
        deviceList = findViewById(R.id.inv_id_check_list);
        selectAllBox = findViewById(R.id.all_id_check);

        selectAllBox.setChecked(false);   //全选复选框默认不选中
        deviceAdapter = new CheckAdapter(InverterChannel.this, deviceRows, R.layout.inv_id_checkbox_item, null,null);

        deviceList.setAdapter(deviceAdapter);

        initSpinners();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is sent only when at least one row is checked; otherwise a dialog
                // message is shown instead.
                if (!deviceAdapter.getSelectedUids().isEmpty()){
                    sendCommand();
                }else {
                    new AlertDialog.Builder(InverterChannel.this).setMessage(R.string.no_selected_id_over).setPositiveButton(R.string.okay,null).show();
                }
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all writes the adapter's selection map by row index for as many rows as
                // getAllUids reports, then redraws. Clearing resets only the entries that are
                // currently true.
                if (selectAllBox.isChecked()){
                    for (int i=0;i<deviceAdapter.getAllUids().size();i++){
                        deviceAdapter.getSelectionMap().put(i,true);
                    }
                    deviceAdapter.notifyDataSetChanged();
                }else {
                    for (int i=0;i<deviceAdapter.getAllUids().size();i++){
                        if (deviceAdapter.getSelectionMap().get(i)){
                            deviceAdapter.getSelectionMap().put(i,false);
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });

        // First step of the loading chain: fetch the current signal info, then post message 1.
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                signalInfo = client.fetchSignalInfo();
                message.what=1;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Changes only the checkbox state; setChecked does not run the click listener above, so the
     * selection map is not touched.
     */
    public void setSelectAll(Boolean selected){
        selectAllBox.setChecked(selected);
    }

    /**
     * Both branches pass signalChannel and selectedChannel, and the adapter's isAllSelected picks
     * setChannelForAll or setChannelForUids. Example: checked UIDs "A1" and "B2" give selectedUids
     * "A1B2".
     */
    public void sendCommand(){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i< deviceAdapter.getSelectedUids().size(); i++){
            builder.append(deviceAdapter.getSelectedUids().get(i).get("uid").toString());
        }
        selectedUids=builder.toString();
        if (deviceAdapter.isAllSelected()){
            new Thread(new Runnable() {
                Message message = new Message();
                @Override
                public void run() {
                    EcuClient client = new EcuClient();
                    commandOk = client.setChannelForAll(signalChannel,selectedChannel);
                    message.what=0;
                    handler.sendMessage(message);
                }
            }).start();
        }else {
            new Thread(new Runnable() {
                Message message = new Message();
                @Override
                public void run() {
                    EcuClient client = new EcuClient();
                    commandOk = client.setChannelForUids(signalChannel,selectedChannel,selectedUids);
                    message.what=0;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inverter_channel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.inverter_channel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews runs after setContentView so its findViewById lookups find the layout's views.
        initViews();
    }
}
