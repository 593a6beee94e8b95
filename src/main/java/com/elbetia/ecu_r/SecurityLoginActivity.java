/*
 * Logs in to the security account. It shows a form prefilled from stored values, checks the
 * lengths, sends the account and password through EcuClient with request code "01" on a worker
 * thread, and opens SecurityStatusActivity when the reply is "0". The login button calls login,
 * which shows a loading indicator and starts the thread. The thread stores the reply in
 * resultCode, and loginHandler then dismisses the indicator and acts on the code. The pair is
 * written back to storage only after a "0" reply, so the next visit prefills the last accepted
 * values.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

public class SecurityLoginActivity extends BaseActivity {
    private EditText accountField, passwordField;
    private Button loginButton;
    /**
     * Created in initViews and used again in loginHandler on success, so the handler depends on
     * initViews having run.
     */
    private StorageHelper preferences;

    private String account = "";
    private String password = "";

    /**
     * Starts as null rather than empty, which the null check in loginHandler covers.
     */
    private String resultCode;
    private void initViews() {
        accountField = findViewTyped(R.id.edit_account);
        passwordField = findViewTyped(R.id.edit_password);
        loginButton = findViewTyped(R.id.btn_login);
        accountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountField.setCursorVisible(true);
            }
        });
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordField.setCursorVisible(true);
            }
        });

        //帳密存在preference
        preferences = new StorageHelper();
        // Reads the "name" and "password" keys in the "securityAccount" group, the same keys that
        // loginHandler writes after a successful login.
        accountField.setText(preferences.getPref("name","securityAccount"));
        passwordField.setText(preferences.getPref("password","securityAccount"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account = accountField.getText().toString();
                password = passwordField.getText().toString();
                // Uses the same limits as the account edit screen: 4 to 18 characters for the
                // account and 5 to 18 for the password.
                if (account.length() > 18 || account.length() < 4) {
                    showShortToast(getResources().getString(R.string.toast_error_account));
                } else if (password.length() > 18 || password.length() < 5) {
                    showShortToast(getResources().getString(R.string.toast_error_password));
                } else {
                    login();
                }
            }
        });
    }

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Dismisses the indicator for every what 0 message before the code is checked, so
                // the loading started in login closes even for a null or unknown reply.
                dismissLoading();
                if (resultCode != null) {
                    switch (resultCode) {
                        case "1":
                            showShortToast(getResources().getString(R.string.toast_account_password_error));
                            break;
                        case "0":
                            // Saves the values that were sent, not the current field text, under
                            // the same keys that initViews reads.
                            preferences.putPref("name",account,"securityAccount");
                            preferences.putPref("password",password,"securityAccount");
                            openActivityWithFlag(SecurityStatusActivity.class);
                            break;
                        case "-1":
                            showErrorMessage(SecurityLoginActivity.this, getResources().getString(R.string.over_time));
                            break;
                        case "-2":
                            showErrorMessage(SecurityLoginActivity.this, getResources().getString(R.string.data_empty));
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    };

    private void login() {
        // Paired with the dismissLoading call in loginHandler, which is the only place that closes
        // it.
        showLoading(this);
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                // Sends empty strings for the last two arguments. The edit screen fills all four
                // and uses "02".
                resultCode = client.submitAccountRequest("01", account, password, "", "");
                message.what = 0;
                loginHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_login);
        Toolbar toolbar = findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.security_login);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.colorAppbar);
        // Called last, after the layout and toolbar are set up, because it looks up views in the
        // inflated layout.
        initViews();
    }
}
