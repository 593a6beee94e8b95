/*
 * Shows a switch for service mode and keeps it in step with replies from EcuClient.
 * switchServiceMode records the requested value in currentMode, shows a loading indicator and
 * calls setServiceMode on a background thread. The request is "2" at start, "1" to enable and "0"
 * to disable. That thread stores the reply in statusRecords and posts message 0 to statusHandler.
 * On the main thread, the handler reads the first record, sets or reverts the switch, shows a
 * toast and dismisses the loading indicator.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceModeActivity extends BaseActivity {
    private Switch serviceSwitch;
    /**
     * Replaced by the worker thread with the client's reply; the handler reads only its first
     * record.
     */
    private List<Map<String, String>> statusRecords = new ArrayList<>();
    /**
     * Value last sent to the client; the handler uses it to decide how to revert the switch when
     * the reply is null or empty.
     */
    private String currentMode = "2";
    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread, where
     * the switch and toasts can be touched.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // No reply: a failed disable ("0") turns the switch back on, a failed enable
                    // ("1") turns it back off, and a failed start-up query ("2") only shows an
                    // error toast.
                    if (statusRecords == null || statusRecords.isEmpty()) {
                        if ("0".equals(currentMode)) {
                            serviceSwitch.setChecked(true);
                            showShortToast(getResources().getString(R.string.toast_try_later));
                        } else if ("1".equals(currentMode)) {
                            serviceSwitch.setChecked(false);
                            showShortToast(getResources().getString(R.string.toast_try_later));
                        } else {
                            showShortToast(getResources().getString(R.string.toast_error));
                        }
                    } else {
                        // The record's "command" value picks the branch. For "2" the switch simply
                        // mirrors serviceMode, with "1" meaning on.
                        switch (statusRecords.get(0).get("command")) {
                            case "2":
                                if ("1".equals(statusRecords.get(0).get("serviceMode")))
                                    serviceSwitch.setChecked(true);
                                else
                                    serviceSwitch.setChecked(false);
                                break;
                            // A set request counts as successful only when the reported
                            // serviceMode equals the requested value; otherwise the switch returns
                            // to its former position.
                            case "0":
                                if ("0".equals(statusRecords.get(0).get("serviceMode"))) {
                                    showShortToast(getResources().getString(R.string.toast_setting_success));
                                } else {
                                    serviceSwitch.setChecked(true);
                                    showShortToast(getResources().getString(R.string.toast_try_later));

                                }
                                break;
                            case "1":
                                if ("1".equals(statusRecords.get(0).get("serviceMode"))) {
                                    showShortToast(getResources().getString(R.string.toast_setting_success));
                                } else {
                                    serviceSwitch.setChecked(false);
                                    showShortToast(getResources().getString(R.string.toast_try_later));
                                }
                                break;
                        }
                    }
                    // Loading is dismissed for every message 0, whatever the reply held.
                    dismissLoading();
                    break;
            }
        }
    };

    private void setupSwitch() {
        serviceSwitch = findViewTyped(R.id.switch_service_mode);
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // isPressed filters out setChecked calls made by code, such as those from the
                // handler and the dialog buttons, so only a user's tap opens a confirmation
                // dialog.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ServiceModeActivity.this);
                        builder.setTitleRes(R.string.dialog_confirm_enable_service_mode);
                        builder.setCancelable(Boolean.FALSE);
                        builder.setNegativeButton(getResources().getString(R.string.disagree), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining puts the switch back without sending anything.
                                serviceSwitch.setChecked(false);
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchServiceMode("1");
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ServiceModeActivity.this);
                        builder.setTitleRes(R.string.dialog_confirm_disable_service_mode);
                        builder.setCancelable(Boolean.FALSE);
                        builder.setNegativeButton(getResources().getString(R.string.disagree), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                serviceSwitch.setChecked(true);
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchServiceMode("0");
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
        // Start-up query with "2"; the reply sets the switch to the reported mode.
        switchServiceMode("2");
    }

    /**
     * Each call starts a new thread with a new EcuClient. The Message is created along with the
     * Runnable and sent once, after setServiceMode returns.
     */
    private void switchServiceMode(final String state) {
        showLoading(ServiceModeActivity.this);
        statusRecords.clear();
        currentMode = state;
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                statusRecords = ecuClient.setServiceMode(currentMode);
                msg.what = 0;
                statusHandler.sendMessage(msg);
            }
        }).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_mode);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.label_service_mode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.status_bar_color);
        setupSwitch();

    }
}
