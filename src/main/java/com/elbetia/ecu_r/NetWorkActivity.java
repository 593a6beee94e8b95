/*
 * Shows and changes the ECU's wired network settings. readNetwork fetches them on a worker through
 * runWithLoading, and handler case 0 fills the MAC and IP labels, the DHCP switch and the static
 * fields. Save validates the fields when DHCP is off and sends all six values. Handler case 1
 * re-reads the settings when showSetResult returns true, so the screen then shows what the ECU
 * reports.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.BaseActivity;

import java.util.Map;

/**
 * The ECU's wired network: DHCP, or a static IP address, netmask, gateway and two DNS servers.
 * handler case 0 shows what the ECU reports, case 1 the result of a write.
 */
public class NetWorkActivity extends BaseActivity {

    private TextView macText;
    private TextView ipText;
    private Switch ipSwitch;
    private LinearLayout ipLayout;
    private EditText ipEdit;
    private EditText maskEdit;
    private EditText gatewayEdit;
    private EditText dnsEdit;
    private EditText dns2Edit;

    /**
     * Written by the worker started in readNetwork and read in handler case 0; null there is shown
     * as a communication error.
     */
    private Map<String, Object> networkInfo;
    /**
     * Boxed so the worker can leave it null; showSetResult receives it as it is.
     */
    private Boolean setResult;

    /**
     * Created on the UI thread, so the view updates here run on that thread; returning true marks
     * each message handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    if (networkInfo == null) {
                        showShortToast(getString(R.string.machine_communication_error));
                        break;
                    }
                    macText.setText(networkInfo.get("mac").toString());
                    ipText.setText(networkInfo.get("ip").toString());
                    // DHCP counts as on only when the value is exactly "1"; anything else,
                    // including a missing key, shows the static fields.
                    ipSwitch.setChecked("1".equals(networkInfo.get("dhcp")));
                    ipLayout.setVisibility(ipSwitch.isChecked() ? View.GONE : View.VISIBLE);
                    // The static IP field is filled with the reported address even under DHCP, so
                    // switching DHCP off starts from that address.
                    ipEdit.setText(networkInfo.get("ip").toString());
                    maskEdit.setText(networkInfo.get("mask").toString());
                    gatewayEdit.setText(networkInfo.get("gateway").toString());
                    dnsEdit.setText(networkInfo.get("dns1").toString());
                    dns2Edit.setText(networkInfo.get("dns2").toString());
                    break;
                case 1:
                    if (showSetResult(setResult)) {
                        readNetwork();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        initToolbar(R.string.set_network);
        macText = (TextView) findViewById(R.id.textView_mac);
        ipText = (TextView) findViewById(R.id.textView_ip);
        ipSwitch = (Switch) findViewById(R.id.ip_switch);
        ipLayout = (LinearLayout) findViewById(R.id.linearlayout_ip);
        ipEdit = (EditText) findViewById(R.id.ip_address);
        maskEdit = (EditText) findViewById(R.id.mask_addr);
        gatewayEdit = (EditText) findViewById(R.id.default_gateway);
        dnsEdit = (EditText) findViewById(R.id.dns_server);
        dns2Edit = (EditText) findViewById(R.id.dns_server2);
        // The static fields are only shown, checked and needed when DHCP is off.
        ipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ipLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final locals on the UI thread for the lambda that runs on the
                // worker.
                final String dhcp = ipSwitch.isChecked() ? "1" : "0";
                final String ip = ipEdit.getText().toString();
                final String mask = maskEdit.getText().toString();
                final String gateway = gatewayEdit.getText().toString();
                final String dns1 = dnsEdit.getText().toString();
                final String dns2 = dns2Edit.getText().toString();
                // The second DNS server may be left empty.
                if (dhcp.equals("0") && (!isIp(ip) || !isIp(mask) || !isIp(gateway) || !isIp(dns1) || (!dns2.isEmpty() && !isIp(dns2)))) {
                    showErrorDialog(NetWorkActivity.this, R.string.alert_message_ip);
                    return;
                }
                runWithLoading(handler, 1, () -> setResult = new EcuClient().setNetwork(dhcp, ip, mask, gateway, dns1, dns2));
            }
        });
        readNetwork();
    }

    private static boolean isIp(String text) {
        // matches() needs the whole string to fit the dotted IPv4 pattern, so text with trailing
        // spaces fails.
        return Patterns.IP_ADDRESS.matcher(text).matches();
    }

    private void readNetwork() {
        runWithLoading(handler, 0, () -> networkInfo = new EcuClient().getNetworkInfo());
    }
}
