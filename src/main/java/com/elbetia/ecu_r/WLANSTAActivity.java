/*
 * Lists the Wi-Fi networks seen by either the phone or the connected device, and connects one of
 * them. Mode "00" uses the phone's WifiManager, "01" the module's web setup clients and "02"
 * commands sent through EcuClient. A chain of worker threads runs in order: the mode is read, then
 * the connected SSID, then the network list. Each worker reports to handler with a message code,
 * so results are handled on the UI thread. connectionMode, connectedSsid and wlanList are shared
 * between the workers, the handler and the client listeners. Tapping a row asks for a password and
 * connects to that network.
 */
package com.elbetia.ecu_r;

import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.nornetix.iotsdk.ConfigParams;
import com.nornetix.iotsdk.RakModuleConnection;
import com.nornetix.iotsdk.WebConfigClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WLANSTAActivity extends BaseActivity {

    /** The Wi-Fi module's web setup address: system property wifimodule.host, by default the module's own. */
    public static String moduleHost = System.getProperty("wifimodule.host", "10.10.100.254");

    private Button connectButton;
    private ImageButton refreshButton;
    private ListView wlanListView;
    private WifiListAdapter wlanAdapter;

    private List<Map<String, Object>> wlanList = new ArrayList<>();

    /**
     * Written by loadConnectionMode's worker. Null or "fail" are error results. Every later worker
     * reads it, which is why the other work waits for message 4.
     */
    private String connectionMode;
    private WebConfigClient deviceClient;
    private RakModuleConnection wifiClient;
    private String commandResult;
    /**
     * Stays null until the SSID query for the current mode has answered. applyScanResults and the
     * search listener call equals on it, so they need it to be set.
     */
    private String connectedSsid = null;
    /**
     * Encryption code that the connect button sends in mode "02". It keeps this default until
     * applyScanResults finds the connected network and copies that row's encrymode.
     */
    private String encryptionMode = "04";

    /**
     * Codes: 0 SSID known, 1 list refreshed, 2 mode "fail", 3 mode null, 4 mode loaded, 5
     * connect-button work done. The handler is built during activity creation, so it runs on the
     * UI thread's looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null connectedSsid skips the list refresh and only stops the spinner. In
                    // mode "01" the SSID arrives later through the RakModuleConnection callback,
                    // so here it can still be null; that callback then sends 0 again.
                    if (connectedSsid != null) {
                        refreshWifiList();
                        // These breaks skip hideLoading. The refreshWifiList worker started just
                        // above sends message 1, and that message stops the spinner.
                        if (connectedSsid.isEmpty()) {
                            connectButton.setVisibility(View.GONE);
                            break;
                        } else if (connectionMode.equals("00")) {
                            // In mode "00" the text "Disconnected" counts as no network.
                            if (!connectedSsid.equals("Disconnected")) {
                                connectButton.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                connectButton.setVisibility(View.GONE);
                                break;
                            }
                        } else {
                            connectButton.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    hideLoading();
                    break;
                case 1:
                    hideLoading();
                    wlanAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    hideLoading();
                    break;
                case 3:
                    hideLoading();
                    Toast.makeText(WLANSTAActivity.this, R.string.err_communication, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // The mode is known now, so the SSID query can start.
                    queryConnectedSsid();
                    break;
                case 5:
                    // Enables the button again, after its click handler disabled it.
                    connectButton.setEnabled(true);
                    if (connectionMode.equals("00")) {
                        showShortToast(getResources().getString(R.string.wlan_disconnected_phone));
                    } else {
                        showShortToast(getResources().getString(R.string.wlan_disconnected_ecu));
                    }
                    connectButton.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    /**
     * Undoes showRefreshing: it closes the loading dialog, stops the spin and enables refresh
     * again.
     */
    private void hideLoading() {
        dismissLoading();
        refreshButton.clearAnimation();
        refreshButton.setEnabled(true);
    }

    private void showRefreshing() {
        showLoading(this);
        // The pivot relative to self at 0.5 spins the icon around its centre. 2880
        // degrees over 6000 ms is eight full turns; the animation is stopped early by hideLoading.
        RotateAnimation animation = new RotateAnimation(0f, 2880.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(6000);
        refreshButton.startAnimation(animation);
        refreshButton.setEnabled(false);
    }

    /**
     * Rebuilds wlanList, copying ssid, level and encrymode from each result. The network equal to
     * connectedSsid gets conn_flag "1" and goes to index 0; every other network is appended with
     * "0". For example, results [A, B, C] with connectedSsid "B" give [B, A, C]. connectedSsid
     * must not be null, and the matching row must carry an encrymode, or toString throws.
     */
    private void applyScanResults(List<Map<String, Object>> results) {
        wlanList.clear();
        for (int i = 0; i < results.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            if (results.get(i).get("ssid") != null && connectedSsid.equals(results.get(i).get("ssid"))) {
                item.put("ssid", results.get(i).get("ssid"));
                item.put("level", results.get(i).get("level"));
                item.put("encrymode", results.get(i).get("encrymode"));
                item.put("conn_flag", "1");
                wlanList.add(0, item);
                encryptionMode = results.get(i).get("encrymode").toString();
            } else {
                item.put("ssid", results.get(i).get("ssid"));
                item.put("level", results.get(i).get("level"));
                item.put("encrymode", results.get(i).get("encrymode"));
                item.put("conn_flag", "0");
                wlanList.add(item);
            }
        }
    }

    private String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        EcuClient ecuClient = new EcuClient();
        return ecuClient.getConnectedSsid(wifiManager);
    }

    private void loadWifiScan() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        EcuClient ecuClient = new EcuClient();
        applyScanResults(ecuClient.scanWifi(wifiManager));
    }

    /**
     * Called last in onCreate. The mode "01" calls that use these clients start only after message
     * 4, which the UI thread handles after onCreate returns, so both clients exist by then.
     */
    private void initDeviceClients() {
        deviceClient = new WebConfigClient(moduleHost, "admin", "RAK475");
        deviceClient.setListener(new WebConfigClient.ResponseListener() {
            @Override
            public void onResponse(WebConfigClient.HttpResult result) {
                // The client's AsyncTask delivers this on the UI thread, so it swaps the list
                // adapter directly.
                if (WebConfigClient.SEARCH_OP == result.command) {
                    if (200 == result.statusCode) {
                        ArrayList<String> ssids = deviceClient.parseScanResults(result.body);
                        System.out.println("ssidlist.size: " + ssids.size());
                        if (ssids.size() > 0) {
                            ArrayList<String> signals = deviceClient.getRssiValues();
                            wlanList.clear();
                            for (int i = 0; i < ssids.size(); i++) {
                                Map<String, Object> item = new HashMap<>();
                                item.put("ssid", ssids.get(i));
                                // Adds 125 to the signal value, so -60 becomes 65. The signals
                                // list is matched to the ssids by index and needs at least as many
                                // entries.
                                item.put("level", Integer.parseInt(signals.get(i)) + 125);
                                if (connectedSsid.equals(ssids.get(i))) {
                                    item.put("conn_flag", 1);
                                    wlanList.add(0, item);
                                } else {
                                    item.put("conn_flag", 0);
                                    wlanList.add(item);
                                }
                            }
                            // wlanAdapter is replaced as well, so later calls to
                            // notifyDataSetChanged reach the adapter that is now shown.
                            wlanAdapter = new WifiListAdapter(WLANSTAActivity.this, wlanList, R.layout.wifi_row, null, null);
                            wlanListView.setAdapter(wlanAdapter);
                        }
                    }
                } else if (WebConfigClient.SAVE_OP == result.command) {
                    int statusCode = result.statusCode;
                } else if (WebConfigClient.RESET_OP == result.command) {
                    int statusCode = result.statusCode;
                }
            }
        });
        wifiClient = new RakModuleConnection(moduleHost, "RAK475");
        wifiClient.setListener(new RakModuleConnection.ResultListener() {
            @Override
            public void onResult(final int statusCode, final String responseBody, final int operationId) {
                // runOnUiThread keeps the write to connectedSsid and the message send on the UI
                // thread, where the handler and the list code read them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (RakModuleConnection.STATUS_SUCCESS == statusCode && RakModuleConnection.OP_GET_PARAMS == operationId) {
                            // For a body containing "sta_ssid=Home&", the next line takes the text
                            // from just after the first "=" following the key up to the first "&"
                            // after the key, which gives Home. If no "&" follows, indexOf returns
                            // -1 and substring throws.
                            ConfigParams.parseResponse(responseBody);
                            // value of the sta_ssid parameter in the response
                            connectedSsid = responseBody.substring(responseBody.indexOf("=", responseBody.indexOf("sta_ssid")) + 1, responseBody.indexOf("&", responseBody.indexOf("sta_ssid")));
                            // connectedSsid is set now, so message 0 refreshes the list and
                            // updates the connect button.
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        });
    }

    private boolean connectWifi(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        EcuClient ecuClient = new EcuClient();
        return ecuClient.connectWifiNetwork(wifiManager, ssid, password);
    }

    /**
     * The positive button starts connectToSsid on a worker, then shows a toast saying whether the
     * phone or the device is connecting. encryptionType is used only in mode "02".
     */
    private void showPasswordDialog(final String ssid, final String encryptionType) {
        final EditText passwordInput = new EditText(this);
        passwordInput.setBackgroundResource(R.drawable.edittext_shape);
        // Adding the password variation to plain text hides the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wlan_enter_password);
        builder.setView(passwordInput);
        builder.setPositiveButton(R.string.wlan_connect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectToSsid(ssid, passwordInput.getText().toString(), encryptionType);
                if (connectionMode.equals("00")) {
                    showShortToast(getResources().getString(R.string.wlan_connecting_phone));
                } else {
                    showShortToast(getResources().getString(R.string.wlan_connecting_ecu));
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_sta);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ((TextView) findViewById(androidx.core.R.id.title)).setText(getString(R.string.title_wlan));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView wlanInfoText = (TextView) findViewById(R.id.lb_wlaninfo);
        connectButton = (Button) findViewById(R.id.connect_button);
        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        // A refresh reruns the whole chain, from reading the mode onward, so a changed mode is
        // picked up.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefreshing();
                loadConnectionMode();
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date currentTime = new Date(System.currentTimeMillis());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // The SSID is captured at click time, so the worker is not affected if
                // connectedSsid changes later.
                final String ssid = connectedSsid;
                // The second argument is the current time as 14 digits, from year to seconds.
                final String encryptionParam = simpleDateFormat.format(currentTime);
                // The button stays disabled until message 5 enables it, so repeated taps cannot
                // start overlapping workers.
                connectButton.setEnabled(false);
                new Thread(new Runnable() {
                    // A Message can only be queued once, so each worker creates its own.
                    Message msg = new Message();

                    @Override
                    public void run() {
                        if (connectionMode.equals("00")) {
                            connectWifi(ssid, encryptionParam);
                        } else if (connectionMode.equals("01")) {
                            deviceClient.saveWifiConfig(ssid, encryptionParam);
                        } else if (connectionMode.equals("02")) {
                            EcuClient ecuClient = new EcuClient();
                            commandResult = ecuClient.sendConnectCommand(encryptionMode, ssid, encryptionParam);
                        }
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        });
        wlanListView = (ListView) findViewById(R.id.wlanlist);
        wlanAdapter = new WifiListAdapter(this, wlanList, R.layout.wifi_row, null, null);
        wlanListView.setAdapter(wlanAdapter);
        wlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode "01" search rows carry no encrymode, so they pass an empty type.
                if (wlanList.get(position).get("encrymode") != null) {
                    showPasswordDialog(wlanList.get(position).get("ssid").toString(), wlanList.get(position).get("encrymode").toString());
                } else {
                    showPasswordDialog(wlanList.get(position).get("ssid").toString(), "");
                }
            }
        });
        // Starts the spinner, then the chain of mode, SSID and list.
        showRefreshing();
        loadConnectionMode();
        initDeviceClients();
    }

    /**
     * Reads the mode on a worker and sends message 4. The SSID query runs only after that message,
     * so it never reads a mode that is still missing.
     */
    public void loadConnectionMode() {
        showLoadingMessage(getResources().getString(R.string.wlan_loading));
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                connectionMode = ecuClient.getConnectionMode();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Null mode sends 3, which shows a communication error. "fail" sends 2, which only stops the
     * spinner. Any other mode sets connectedSsid and sends 0. In mode "01", getParameters answers
     * later through the listener, so connectedSsid may still be null when message 0 arrives.
     */
    public void queryConnectedSsid() {
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                if (connectionMode == null) {
                    msg.what = 3;
                } else if (connectionMode.equals("fail")) {
                    msg.what = 2;
                } else {
                    if (connectionMode.equals("00")) {
                        connectedSsid = getCurrentSsid();
                    } else if (connectionMode.equals("01")) {
                        wifiClient.getParameters();
                    } else if (connectionMode.equals("02")) {
                        EcuClient ecuClient = new EcuClient();
                        connectedSsid = ecuClient.getDeviceSsid();
                    }
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void refreshWifiList() {
        // The list is cleared on the UI thread before the worker starts, so old rows are not mixed
        // with new ones.
        wlanList.clear();
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                // wlanList backs the shown list, so it is rebuilt on the UI thread.
                if (connectionMode.equals("00")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadWifiScan();
                        }
                    });
                } else if (connectionMode.equals("01")) {
                    // The search answers later. Message 1 still comes first, and the listener then
                    // sets a new adapter itself.
                    deviceClient.searchNetworks();
                } else if (connectionMode.equals("02")) {
                    EcuClient ecuClient = new EcuClient();
                    final List<Map<String, Object>> results = ecuClient.getDeviceWifiList();
                    // An empty or null result leaves the list cleared.
                    if (results != null && !results.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyScanResults(results);
                            }
                        });
                    }
                }
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Ends like the other workers: 3 for a null mode, 2 for "fail", otherwise 0 reloads the list
     * and the connect button. In mode "02" the command's return value replaces connectedSsid.
     */
    public void connectToSsid(final String ssid, final String password, final String encryptionType) {
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                if (connectionMode == null) {
                    msg.what = 3;
                } else if (connectionMode.equals("fail")) {
                    msg.what = 2;
                } else if (connectionMode.equals("00")) {
                    connectWifi(ssid, password);
                } else if (connectionMode.equals("01")) {
                    deviceClient.saveWifiConfig(ssid, password);
                } else if (connectionMode.equals("02")) {
                    EcuClient ecuClient = new EcuClient();
                    connectedSsid = ecuClient.sendConnectCommand(encryptionType, ssid, password);
                }
                // A new Message starts with what at 0, so the three mode branches all send 0.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
