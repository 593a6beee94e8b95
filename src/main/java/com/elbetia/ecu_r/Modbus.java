/*
 * Reads and edits the device's Modbus settings: an on/off switch, an address limited to 1 through
 * 247, and a baud rate from a fixed list. Every device exchange runs EcuClient.modbusSetting on a
 * new thread, stores the reply in results and posts a message. The handler then dismisses the
 * progress dialog and updates views on the UI thread. Message 0 follows the request made by
 * loadSettings and fills the form. Message 1 follows a write, sent either by turning the switch
 * off or by the apply button, and on success triggers a fresh loadSettings.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Modbus extends AppCompatActivity {
    private EditText addressEdit;
    private LinearLayout settingsPanel;
    private Button applyButton;
    private Spinner baudSpinner;
    private Switch enableSwitch;
    private Dialog progressDialog;
    /**
     * Each entry pairs a code sent to the device with the rate shown; list position p matches the
     * rate value p + 1 read back by the handler.
     */
    private List<StringPair> baudRates;
    private ArrayAdapter<StringPair> baudAdapter;
    private AddressWatcher addressWatcher;
    /**
     * Code of the selected baud entry, kept current by the spinner listener and sent by the apply
     * button.
     */
    private String baudRateCode;
    private String addressValue;
    /**
     * Assigned by worker threads and read by the handler; each reply is a list of maps read by
     * key, and only element 0 is used.
     */
    private List<Map<String, Object>> results = new ArrayList<>();

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LoadingDialogs.dismissDialog(progressDialog);
                    // A null list is reported as a failed request and an empty list as a
                    // communication error.
                    if(results != null){
                        if(!results.isEmpty()){
                            // A status of 1 shows the panel, checks the switch and fills the
                            // address and rate. The rate is 1-based while the spinner is 0-based,
                            // so rate 4 selects position 3, the 04 / 9600 entry. Any other status
                            // hides the panel and unchecks the switch.
                            if(results.get(0).get("status").toString().equalsIgnoreCase("1")){
                                settingsPanel.setVisibility(View.VISIBLE);
                                enableSwitch.setChecked(true);
                                addressEdit.setText(results.get(0).get("addr").toString());
                                baudSpinner.setSelection(Integer.valueOf(results.get(0).get("rate").toString()) - 1);
                            }else {
                                settingsPanel.setVisibility(View.GONE);
                                enableSwitch.setChecked(false);
                            }
                        }else {
                            Toast.makeText(Modbus.this, R.string.err_communication, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(Modbus.this, R.string.err_request_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    LoadingDialogs.dismissDialog(progressDialog);
                    if(results != null){
                        if(!results.isEmpty()){
                            // Only set_success gives feedback; any other status just dismisses the
                            // dialog.
                            if(results.get(0).get("status").toString().equalsIgnoreCase("set_success")) {
                                try {
                                    // Waits 200 ms on the UI thread before loadSettings asks
                                    // again, so the form then shows what the device reports after
                                    // the write.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Thread.currentThread().interrupt();
                                }
                                loadSettings();
                                Toast.makeText(Modbus.this, R.string.setting_succeeded, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(Modbus.this, R.string.err_communication, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(Modbus.this, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests the current settings with fixed arguments on a worker thread and reports with
     * message 0; it does not show the progress dialog itself.
     */
    private void loadSettings() {
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                results = ecuClient.modbusSetting("01", "0", "01", "0");
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void initViews() {
        applyButton = (Button) findViewById(R.id.apply);
        settingsPanel = (LinearLayout) findViewById(R.id.settingsPanel);
        baudSpinner = (Spinner) findViewById(R.id.baudSpinner);
        addressEdit = (EditText) findViewById(R.id.address);
        enableSwitch = (Switch) findViewById(R.id.enableSwitch);
        initBaudRates();
        addressWatcher = new AddressWatcher();
        addressEdit.addTextChangedListener(addressWatcher);
        // The watcher is already attached, so setting 8 here runs afterTextChanged and enables the
        // apply button.
        if(addressEdit.getText().toString().isEmpty()){
            addressEdit.setText("8");
        }
        // Position 3 is the 9600 entry, shown until the device reply replaces it.
        baudSpinner.setSelection(3);
        // Dismissed by the handler when the loadSettings reply arrives.
        progressDialog = LoadingDialogs.showLoadingDialog(this, "");
        loadSettings();
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes not made by touch, such as setChecked from the handler or the
                // cancel button, so those never open the confirmation dialog.
                if(!buttonView.isPressed()) return;
                // Turning on only reveals the panel, and nothing is sent until apply. Turning off
                // asks for confirmation, then sends a write whose second argument is 0, with fixed
                // rate and address arguments.
                if (isChecked) {
                    settingsPanel.setVisibility(View.VISIBLE);
                } else {
                    settingsPanel.setVisibility(View.GONE);
                    new AlertDialog.Builder(Modbus.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setMessage(R.string.confirm_apply_settings)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    LoadingDialogs.showDialog(progressDialog);
                                    new Thread(new Runnable() {
                                        Message message = new Message();
                                        @Override
                                        public void run() {
                                            EcuClient ecuClient = new EcuClient();
                                            results = ecuClient.modbusSetting("02", "0","01", "0");
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    }).start();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel puts the switch and panel back to the enabled state.
                                    enableSwitch.setChecked(true);
                                    settingsPanel.setVisibility(View.VISIBLE);
                                }
                            })
                            .show();
                }
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured on the UI thread so the worker thread gets a plain String rather than
                // reading the view.
                addressValue = addressEdit.getText().toString();
                new AlertDialog.Builder(Modbus.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setMessage(R.string.confirm_apply_settings)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                LoadingDialogs.showDialog(progressDialog);
                                new Thread(new Runnable() {
                                    Message message = new Message();
                                    @Override
                                    public void run() {
                                        EcuClient ecuClient = new EcuClient();
                                        // Sends flag 1 with the selected baud code and the
                                        // captured address; with the defaults that is 02, 1, 04,
                                        // 8.
                                        results = ecuClient.modbusSetting("02", "1", baudRateCode, addressValue);
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Twelve fixed rates from 1200 to 256000, with codes 01 to 0C in hexadecimal, so each code's
     * value is its position plus one (position 9 is 0A, 115200).
     */
    public void initBaudRates() {
        baudRates = new ArrayList<>();
        baudRates.add(new StringPair("01", "1200"));
        baudRates.add(new StringPair("02", "2400"));
        baudRates.add(new StringPair("03", "4800"));
        baudRates.add(new StringPair("04", "9600"));
        baudRates.add(new StringPair("05", "14400"));
        baudRates.add(new StringPair("06", "19200"));
        baudRates.add(new StringPair("07", "38400"));
        baudRates.add(new StringPair("08", "56000"));
        baudRates.add(new StringPair("09", "57600"));
        baudRates.add(new StringPair("0A", "115200"));
        baudRates.add(new StringPair("0B", "128000"));
        baudRates.add(new StringPair("0C", "256000"));
        baudAdapter = new ArrayAdapter<StringPair>(this, android.R.layout.simple_spinner_item, baudRates);
        baudAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        baudSpinner.setAdapter(baudAdapter);
        baudSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also fires after programmatic setSelection changes, so selections made by the
                // handler update baudRateCode too.
                baudRateCode = ((StringPair) baudSpinner.getSelectedItem()).getFirst();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modbus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_modbus);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }

    /**
     * Validates the address after every edit and enables the apply button only for valid input.
     */
    class AddressWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /*
                在Text改变之前触发该事件，CharSequence s为改变之前Text的内容，start为改变位置，
                count为改变字符数，after为改变后字符数
             */
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /*
                在Text改变的同时触发该事件；CharSequence s为改变之后Text的内容，start为改变位置，
                before为改变字符数，count为改变后字符数
             */
        }

        @Override
        public void afterTextChanged(Editable s) {
            /*
                在Text改变之后触发该事件，s为改变之后的Text内容
             */
            if(!s.toString().isEmpty()){
                // Valid range is 1 to 247 inclusive. Typing 300 passes at 3 and 30, then shows the
                // range alert and disables apply at 300. An empty field disables apply without an
                // alert.
                if((Double.parseDouble(s.toString()) < 1) || (Double.parseDouble(s.toString()) > 247)){
                    new AlertDialog.Builder(Modbus.this)
                            .setMessage(R.string.modbus_address_range)
                            .setPositiveButton(R.string.dialog_ok, null)
                            .show();
                    applyButton.setEnabled(false);
                }else {
                    applyButton.setEnabled(true);
                }
            }else {
                applyButton.setEnabled(false);
            }
        }
    }
}
