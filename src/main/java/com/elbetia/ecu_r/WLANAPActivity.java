/*
 * Collects an SSID and password for the device's Wi-Fi access point, checks them locally and sends
 * them through EcuClient.setAccessPoint. The call runs on a new background thread, which stores
 * the reply in resultCode and posts message 0 to resultHandler. The handler turns that reply into
 * a toast on the UI thread. onCreate sets up the toolbar and then calls bindViews to wire the
 * Apply button.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class WLANAPActivity extends AppCompatActivity {

    private Button applyButton;
    private EditText ssidInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Filled by the click handler just before the worker thread starts; resultCode is written by
     * that thread and read by resultHandler after message 0 arrives.
     */
    private String password;
    private String confirmPassword;
    private String ssid;
    private String resultCode;

    public void bindViews() {
        applyButton = (Button) findViewById(R.id.apply);
        ssidInput = (EditText) findViewById(R.id.ssid);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ssid = ssidInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                // Both fields must be at least 8 characters: "abc12345" (8) passes and "abc1234"
                // (7) fails. The match check runs only after both lengths pass.
                if ((password.length() < 8) || (confirmPassword.length() < 8)) {
                    Toast.makeText(WLANAPActivity.this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(WLANAPActivity.this, R.string.password_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    // The network call runs off the UI thread; each Apply click that passes the
                    // checks starts its own thread.
                    new Thread(new Runnable() {
                        // A new Message is built for each Runnable and sent exactly once.
                        Message message = new Message();

                        @Override
                        public void run() {
                            EcuClient client = new EcuClient();
                            resultCode = client.setAccessPoint(ssid, password);
                            message.what = 0;
                            resultHandler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Created during field initialisation of the activity, so the no-argument Handler binds to the
     * UI thread's looper, and handleMessage can show toasts.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                // Trace: "00" shows success, "02" a password-format error and "01" a communication
                // error (long toast). Any other non-null code shows nothing, and a null reply
                // shows access_point_error.
                if (resultCode != null) {
                    if (resultCode.equals("00")) {
                        Toast.makeText(WLANAPActivity.this, R.string.operation_successful, Toast.LENGTH_SHORT).show();
                    } else if (resultCode.equals("02")) {
                        Toast.makeText(WLANAPActivity.this, R.string.password_format_incorrect, Toast.LENGTH_SHORT).show();
                    } else if (resultCode.equals("01")) {
                        Toast.makeText(WLANAPActivity.this, R.string.machine_communication_error, Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(WLANAPActivity.this, R.string.access_point_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_ap);
        Toolbar toolbar = (Toolbar) findViewById(R.id.recen_setting_bar0);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.wifi_access_point);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // bindViews must follow setContentView, or its findViewById calls would find no views.
        bindViews();
    }
}
