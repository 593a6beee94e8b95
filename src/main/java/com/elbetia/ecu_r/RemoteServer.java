/*
 * Reads and writes server settings (a domain, an ip and three ports) for one of four modes picked
 * in a radio group, through EcuClient.sendServerCommand. Picking a mode sets mode, shows or hides
 * the settings layout and calls fetchConfig. Its worker stores the reply in fetchedConfig, and the
 * handler copies that into the inputs under what 0. The save button copies the inputs into the
 * text fields with readInputs, and a worker then sends them with the mode's write code and stores
 * the reply in saveResult, shown under what 1. Workers pass replies only through these two fields;
 * the posted messages carry just what.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;

import java.util.List;
import java.util.Map;

public class RemoteServer extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private EditText domainInput;
    private EditText ipInput;
    private EditText port1Input;
    private EditText port2Input;
    private EditText port3Input;
    private Button saveButton;
    private RadioGroup modeGroup;
    private LinearLayout settingsLayout;

    /**
     * Copies of the inputs taken by readInputs; fetchConfig sends them too, so they are null until
     * the first save.
     */
    private String domainText;
    private String ipText;
    private String port1Text;
    private String port2Text;
    private String port3Text;
    /**
     * Replies from the read and write workers, read by the handler after each message; either may
     * be null.
     */
    private List<Map<String, String>>  fetchedConfig;
    private List<Map<String, String>>  saveResult;
    /**
     * Starts as "update", whose button is checked when the screen opens. The modes map to read
     * codes 01/02/03/09 and write codes 04/05/06/10.
     */
    private String mode = "update";
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // A null reply gives the server-null toast and an empty list gives the uid
                    // error; otherwise the first row fills the inputs.
                    if (fetchedConfig != null){
                        if (!fetchedConfig.isEmpty()){
                            fillInputs(fetchedConfig);
                        }else{
                            Toast.makeText(RemoteServer.this, R.string.error_ecuid, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(RemoteServer.this, R.string.error_server_null, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    if (saveResult != null){
                        // Any non-empty reply counts as success, and its rows are not read.
                        if (!saveResult.isEmpty()) {
                            Toast.makeText(RemoteServer.this, R.string.setting_succeeded, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(RemoteServer.this, R.string.error_ecuid, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(RemoteServer.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The change listener is set before check, so selecting the update button can reach
     * onCheckedChanged, which sets mode and starts the first fetch.
     */
    private void initViews(){
        domainInput = findViewById(R.id.domain_input);
        ipInput = findViewById(R.id.ip_input);
        port1Input = findViewById(R.id.port1_input);
        port2Input = findViewById(R.id.port2_input);
        port3Input = findViewById(R.id.port3_input);
        saveButton = findViewById(R.id.save);
        settingsLayout = findViewById(R.id.layout_settings);
        LinearLayout languageLayout = findViewById(R.id.language_settings);
        modeGroup = findViewById(R.id.server_setmode);
        modeGroup.setOnCheckedChangeListener(this);
        modeGroup.check(R.id.server_file);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are read on the main thread before the worker starts, and the worker only
                // reads the copied strings.
                readInputs();
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        // mode only ever holds one of these four values, so one branch always
                        // runs; the last argument is always empty here.
                        if(mode.equals("update")){
                            saveResult = ecuClient.sendServerCommand("04",domainText,ipText,port1Text,port2Text,port3Text,"");
                        }else if(mode.equals("data")){
                            saveResult = ecuClient.sendServerCommand("05",domainText,ipText,port1Text,port2Text,port3Text,"");
                        }else if(mode.equals("remote")){
                            saveResult = ecuClient.sendServerCommand("06",domainText,ipText,port1Text,port2Text,port3Text,"");
                        }else if(mode.equals("update_wireless")){
                            saveResult = ecuClient.sendServerCommand("10",domainText,ipText,port1Text,port2Text,port3Text,"");
                        }
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
    }

    public void readInputs(){
        this.domainText = domainInput.getText().toString();
        this.ipText = ipInput.getText().toString();
        this.port1Text = port1Input.getText().toString();
        this.port2Text = port2Input.getText().toString();
        this.port3Text = port3Input.getText().toString();
    }

    /**
     * Sends the mode's read code along with the current text fields and posts what 0. mode is read
     * on the worker, so it must be set before this is called.
     */
    public void fetchConfig(){
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                if(mode.equals("update")){
                    fetchedConfig = ecuClient.sendServerCommand("01",domainText,ipText,port1Text,port2Text,port3Text,"");
                }else if(mode.equals("data")){
                    fetchedConfig = ecuClient.sendServerCommand("02",domainText,ipText,port1Text,port2Text,port3Text,"");
                }else if(mode.equals("remote")){
                    fetchedConfig = ecuClient.sendServerCommand("03",domainText,ipText,port1Text,port2Text,port3Text,"");
                }else if(mode.equals("update_wireless")){
                    fetchedConfig = ecuClient.sendServerCommand("09",domainText,ipText,port1Text,port2Text,port3Text,"");
                }
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Only the first row is read, and it must hold all five keys: domain, ip, port1, port2 and
     * port3.
     */
    public void fillInputs(List<Map<String, String>> setData){
        domainInput.setText(setData.get(0).get("domain").toString());
        ipInput.setText(setData.get(0).get("ip").toString());
        port1Input.setText(setData.get(0).get("port1").toString());
        port2Input.setText(setData.get(0).get("port2").toString());
        port3Input.setText(setData.get(0).get("port3").toString());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()){
            case R.id.server_data:
                Toast.makeText(this, "你点击了“数据”按钮", Toast.LENGTH_SHORT).show();
                settingsLayout.setVisibility(View.VISIBLE);
                this.mode = "data";
                fetchConfig();
                break;

            case R.id.server_device:
                Toast.makeText(this, "你点击了“远程”按钮", Toast.LENGTH_SHORT).show();
                settingsLayout.setVisibility(View.VISIBLE);
                this.mode  = "remote";
                fetchConfig();
                break;
            case R.id.server_file:
                Toast.makeText(this, "你点击了“更新”按钮", Toast.LENGTH_SHORT).show();
                // Hiding the layout does not stop the fetch, so the hidden inputs still get filled
                // from the reply.
                settingsLayout.setVisibility(View.GONE);
                this.mode  = "update";
                fetchConfig();
                break;
            case R.id.server_file_wireless:
                Toast.makeText(this, "你点击了“无线更新”按钮", Toast.LENGTH_SHORT).show();
                settingsLayout.setVisibility(View.GONE);
                this.mode  = "update_wireless";
                fetchConfig();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remoteserver_configure);
        Toolbar toolbar= findViewById(R.id. toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(R.string.title_remote_server);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initViews runs last, after setContentView and the toolbar, since it looks up views and
        // its check call starts the first fetch.
        initViews();
    }
}
