/*
 * Edits the current account and password. It takes the old account and password plus a new
 * account, a new password and its confirmation, checks their lengths and that the new password
 * matches the confirmation, then sends them through EcuClient off the main thread and reports the
 * returned code. The submit listener copies the field text into the string fields. submitChange
 * reads those strings on a worker thread and stores the reply in resultCode, and changeHandler
 * reads resultCode after the worker posts a message with what 0. Nothing is passed in the message
 * itself, so the strings must be set before submitChange starts.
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

public class SecurityEditAccountActivity extends BaseActivity {
    private EditText oldPasswordField, accountField, newPasswordField, confirmPasswordField, newAccountField;
    private Button submitButton;

    private String account = "";
    private String oldPassword = "";
    private String newAccount = "";
    private String newPassword = "";
    private String confirmPassword = "";

    /**
     * Reply code written by the worker thread in submitChange and read by changeHandler. Its
     * starting empty value matches no case in the switch.
     */
    private String resultCode = "";

    private void initViews() {
        oldPasswordField = findViewTyped(R.id.edit_old_password);
        accountField = findViewTyped(R.id.edit_old_account);
        newPasswordField = findViewTyped(R.id.edit_password);
        newAccountField = findViewTyped(R.id.edit_account);
        confirmPasswordField = findViewTyped(R.id.edit_confirm_password);
        submitButton = findViewTyped(R.id.btn_submit);
        // Each field's listener only turns its cursor on when tapped. Nothing in this class turns
        // it off again.
        oldPasswordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordField.setCursorVisible(true);
            }
        });
        accountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountField.setCursorVisible(true);
            }
        });
        newPasswordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordField.setCursorVisible(true);
            }
        });
        newAccountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newAccountField.setCursorVisible(true);
            }
        });
        confirmPasswordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPasswordField.setCursorVisible(true);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the text at tap time into the shared fields that the worker thread in
                // submitChange reads later.
                account = accountField.getText().toString();
                oldPassword = oldPasswordField.getText().toString();
                newAccount = newAccountField.getText().toString();
                newPassword = newPasswordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();

                // Both accounts must be 4 to 18 characters inclusive, so a 3-character old account
                // or a 19-character new account gets the account toast and nothing is sent.
                // Account checks come first, so only the first failing group is reported.
                if (account.length() > 18 || account.length() < 4 || newAccount.length() > 18 || newAccount.length() < 4) {
                    showShortToast(getResources().getString(R.string.toast_error_account));
                } else if (oldPassword.length() > 18 || oldPassword.length() < 5 || newPassword.length() > 18 || newPassword.length() < 5
                        || confirmPassword.length() > 18 || confirmPassword.length() < 5) {
                    // Reached when any of the old, new or confirmation passwords falls outside 5
                    // to 18 characters.
                    showShortToast(getResources().getString(R.string.toast_error_password));
                } else {
                    // The case-sensitive equality check runs only after every length check has
                    // passed.
                    if (newPassword.equals(confirmPassword)) {
                        submitChange();
                    } else {
                        showShortToast(getResources().getString(R.string.toast_error_new_password));
                    }
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * toasts and error dialogs below run on the UI thread, not on the worker.
     */
    private Handler changeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Switching on a null String throws NullPointerException, so a null reply shows
                // nothing.
                if (resultCode != null) {
                    switch (resultCode) {
                        case "0":
                            showShortToast(getResources().getString(R.string.toast_modify_success));
                            break;
                        case "1":
                            showShortToast(getResources().getString(R.string.toast_edit_account_fail));
                            break;
                        case "-1":
                            showErrorMessage(SecurityEditAccountActivity.this, getResources().getString(R.string.over_time));
                            break;
                        case "-2":
                            showErrorMessage(SecurityEditAccountActivity.this, getResources().getString(R.string.data_empty));
                            break;
                        // Any other code, including the initial empty string, is ignored without
                        // feedback.
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Runs the request on a new thread so the UI thread is not blocked. Each call creates its own
     * Runnable and Message, so every tap that passes validation starts a separate request.
     */
    private void submitChange() {
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuClient client = new EcuClient();
                // The old password goes in the third argument and the new password in the fifth.
                // The confirmation is never sent; it is only compared locally.
                resultCode = client.submitAccountRequest("02", account, oldPassword, newAccount, newPassword);
                // 0 is the only what value that changeHandler acts on.
                message.what = 0;
                changeHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_edit_account);
        // The toolbar's own title is blanked so that only the separate title TextView shows the
        // screen name.
        Toolbar toolbar = findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.change_security_account);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.colorAppbar);
        // Runs after setContentView, because its findViewTyped lookups need the layout to be
        // inflated.
        initViews();
    }
}
