/*
 * Shows the security status and saves its settings. On open it loads the status through EcuClient
 * and shows or hides the encryption and timeout sections from the first returned row. The user can
 * then save an 8-character code and a timeout from 10 to 600. sendRequest runs fetchSecurityStatus
 * on a worker thread, stores the rows in resultRows, and posts what 0 for code "01" and what 1
 * otherwise; statusHandler reads the rows back. timeoutEnabled is set by the status reply and
 * decides whether saving sends "03" or "02", so it depends on the first load having completed. A
 * successful save triggers a fresh "01" load.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecurityStatusActivity extends BaseActivity {
    private EditText codeField, timeoutField;
    private LinearLayout encryptionLayout,timeoutLayout;
    private Button saveButton, editAccountButton;

    private String code = "";
    private String timeoutValue = "";
    /**
     * Replaced by the worker thread and read by statusHandler, which looks only at the first row's
     * "result", "encry_status", "passwd_status" and "encry_timeout" keys.
     */
    private List<Map<String, String>> resultRows = new ArrayList<Map<String, String>>();
    /**
     * Stays false until a status reply has passwd_status other than "0"; selects request "03"
     * instead of "02" when saving.
     */
    private boolean timeoutEnabled = false;

    private void initViews() {
        encryptionLayout = findViewTyped(R.id.layout_pswd_encryption);
        timeoutLayout = findViewTyped(R.id.layout_pswd_expire);
        codeField = findViewTyped(R.id.edit_password);
        timeoutField = findViewTyped(R.id.edit_pswd_timeout_value);
        saveButton = findViewTyped(R.id.btn_submit);
        editAccountButton = findViewTyped(R.id.btn_edit_account);
        codeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeField.setCursorVisible(true);
            }
        });
        timeoutField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeoutField.setCursorVisible(true);
            }
        });

        // The first load runs while code and timeoutValue are still empty strings, so those are
        // what fetchSecurityStatus receives.
        sendRequest("01");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                code = codeField.getText().toString();
                timeoutValue = timeoutField.getText().toString();
                // The code must be exactly 8 characters; for example, 7 characters shows the
                // encryption error and nothing is sent.
                if (code.length() != 8) {
                    showShortToast(getResources().getString(R.string.toast_error_encryption_value));
                } else if (!timeoutValue.matches("\\d{1,9}") // only digits, so the parse below cannot fail
                        || Integer.valueOf(timeoutValue) > 600 || Integer.valueOf(timeoutValue) < 10) {
                    // Accepts 10 to 600 inclusive. "5" is rejected, and "0600" passes as 600
                    // because the regex allows leading zeros and Integer.valueOf drops them.
                    showShortToast(getResources().getString(R.string.toast_error_password_timeout));
                } else {
                    if (timeoutEnabled) {
                        sendRequest("03");
                    } else {
                        sendRequest("02");
                    }
                }
            }
        });
        editAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivityWithFlag(SecurityEditAccountActivity.class);
            }
        });
    }

    /**
     * Clears the list on the calling thread, then the worker replaces the reference with the
     * client's result rather than filling it. code and timeoutValue are read when the thread runs,
     * which after a save are the values just validated.
     */
    private void sendRequest(final String dataCode) {
        resultRows.clear();
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                resultRows = client.fetchSecurityStatus(dataCode, code, timeoutValue);
                // Only the status load maps to what 0. Both save codes map to 1, so statusHandler
                // handles them the same way.
                if ("01".equals(dataCode)) {
                    message.what = 0;
                } else {
                    message.what = 1;
                }
                statusHandler.sendMessage(message);
            }
        }).start();
    }

    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A null list shows nothing, an empty list shows data_empty, and a first row
                    // whose result is not "0" shows the over_time message.
                    if (resultRows != null) {
                        if (!resultRows.isEmpty()) {
                            if("0".equals(resultRows.get(0).get("result"))){
                                // If encry_status is not "1", every section and both buttons are
                                // hidden, leaving nothing to edit on this screen.
                                if ("1".equals(resultRows.get(0).get("encry_status"))) {
                                    if ("0".equals(resultRows.get(0).get("passwd_status"))) {
                                        //未啟用自動登出
                                        encryptionLayout.setVisibility(View.VISIBLE);
                                        timeoutLayout.setVisibility(View.GONE);
                                        timeoutEnabled =false;
                                    } else {
                                        encryptionLayout.setVisibility(View.VISIBLE);
                                        timeoutLayout.setVisibility(View.VISIBLE);
                                        // A stored 0 is shown as 240, and other values are
                                        // reformatted through Integer.valueOf, so "0120" appears
                                        // as "120".
                                        timeoutValue = resultRows.get(0).get("encry_timeout");
                                        if(Integer.valueOf(timeoutValue)==0){
                                            timeoutValue = "240";
                                        }
                                        timeoutField.setText(String.valueOf(Integer.valueOf(timeoutValue)));
                                        timeoutEnabled =true;
                                    }
                                } else {
                                    // Hiding the save and edit buttons is the only thing that
                                    // stops further requests from this screen after this reply.
                                    encryptionLayout.setVisibility(View.GONE);
                                    timeoutLayout.setVisibility(View.GONE);
                                    saveButton.setVisibility(View.GONE);
                                    editAccountButton.setVisibility(View.GONE);
                                    showShortToast(getResources().getString(R.string.toast_status_not_open));
                                }
                            }else {
                                showErrorMessage(SecurityStatusActivity.this, getResources().getString(R.string.over_time));
                            }
                        } else {
                            showErrorMessage(SecurityStatusActivity.this, getResources().getString(R.string.data_empty));
                        }
                    }
                    break;
                case 1:
                    if(resultRows != null){
                        if(!resultRows.isEmpty()){
                            if("0".equals(resultRows.get(0).get("result"))){
                                // The success text is shown through showErrorMessage, and the
                                // status is then reloaded so the sections and timeoutEnabled match
                                // the saved settings.
                                showErrorMessage(SecurityStatusActivity.this, getResources().getString(R.string.toast_modify_success));
                                sendRequest("01");
                            }else if("1".equals(resultRows.get(0).get("result"))){
                                showErrorMessage(SecurityStatusActivity.this, getResources().getString(R.string.toast_modify_fail));
                            }else {
                                showErrorMessage(SecurityStatusActivity.this, getResources().getString(R.string.over_time));
                            }
                        }else {
                            showErrorMessage(SecurityStatusActivity.this, getResources().getString(R.string.data_empty));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_status);
        Toolbar toolbar = findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.security_status);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.colorAppbar);
        // Runs after the toolbar setup, and through it starts the first status request as soon as
        // the screen is created.
        initViews();
    }
}
