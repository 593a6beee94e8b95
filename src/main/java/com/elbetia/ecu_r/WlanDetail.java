/*
 * Shows the Wi-Fi access-point and station details reported by EcuClient.fetchWlanDetails: MAC,
 * IP, netmask and gateway for each. onCreate sets up the toolbar and calls loadDetails. That
 * method binds the text views, shows a loading dialog and fetches the details on a worker, and
 * message 0 then fills the views from the first map of the result.
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WlanDetail extends AppCompatActivity {
    private TextView apMacText;
    private TextView apIpText;
    private TextView apNetmaskText;
    private TextView apGatewayText;
    private TextView staMacText;
    private TextView staIpText;
    private TextView staNetmaskText;
    private TextView staGatewayText;

    /**
     * The worker replaces this list with the fetch result, and the handler then reads it.
     */
    private List<Map<String, Object>> details = new ArrayList<>();
    private Dialog loadingDialog;

    /**
     * Created on the UI thread, so its message is handled where views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LoadingDialogs.dismissDialog(loadingDialog);
                    // A null result only closes the dialog. An empty result shows a communication
                    // error.
                    if (details != null) {
                        if (!details.isEmpty()) {
                            // An apmac value of "wlanerror" marks a failed request. Otherwise all
                            // eight keys must be present, or toString throws.
                            if (details.get(0).get("apmac").toString().equals("wlanerror")) {
                                Toast.makeText(WlanDetail.this, R.string.err_request_failed, Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                apMacText.setText(details.get(0).get("apmac").toString());
                                apIpText.setText(details.get(0).get("apip").toString());
                                apNetmaskText.setText(details.get(0).get("apnetmask").toString());
                                apGatewayText.setText(details.get(0).get("apgateway").toString());
                                staMacText.setText(details.get(0).get("stamac").toString());
                                staIpText.setText(details.get(0).get("staip").toString());
                                staNetmaskText.setText(details.get(0).get("stanetmask").toString());
                                staGatewayText.setText(details.get(0).get("stagateway").toString());
                                break;
                            }
                        } else {
                            Toast.makeText(WlanDetail.this, R.string.err_communication, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    break;
            }
        }
    };

    private void loadDetails() {
        // The views are bound before the worker starts, so they are ready when message 0 arrives.
        this.apMacText = (TextView) findViewById(R.id.ap_mac);
        this.apIpText = (TextView) findViewById(R.id.ap_ip);
        this.apNetmaskText = (TextView) findViewById(R.id.ap_netmask);
        this.apGatewayText = (TextView) findViewById(R.id.ap_gateway);
        this.staMacText = (TextView) findViewById(R.id.sta_mac);
        this.staIpText = (TextView) findViewById(R.id.sta_ip);
        this.staNetmaskText = (TextView) findViewById(R.id.sta_netmask);
        this.staGatewayText = (TextView) findViewById(R.id.sta_gateway);
        loadingDialog = LoadingDialogs.showLoadingDialog(this, "");
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                details = ecuClient.fetchWlanDetails();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_detail);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ((TextView) findViewById(androidx.core.R.id.title)).setText(R.string.title_wlan_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadDetails();
    }
}
