/*
 * Runs a staged diagnostic of the ECU and its inverters and shows each stage's result as an icon.
 * The stages go in order: ECU info, an optional ECU flag check, the inverter count and online
 * check, then match data with a per-panel power check. Each fetch runs on a worker thread that
 * stores its result in a field and posts a code (1 info, 0 flag, 2 match) to the main-thread
 * handler, which sets the icons and starts the next stage. The inverter stage runs as a delayed
 * post on the main thread and reads the ecuInfo left by the first stage, so the order matters.
 * Per-stage state codes let a tapped icon show its failure again, and checkFinished blocks a
 * second run and blocks closing while a run is active.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuDeviceInfo;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCheckActivity extends BaseActivity {
    /**
     * ecuFlag is written by the flag worker, and only "1" passes; ecuModel is read from the
     * application in isUpgradeRequired.
     */
    private String ecuFlag, ecuModel = "";
    /**
     * isUpgradeRequired sets needsEcuCheck, which decides whether the flag stage runs between the
     * info and inverter stages. checkFinished is false while a run is active; it starts true, but
     * initViews clears it before the first automatic run.
     */
    private boolean needsEcuCheck, checkFinished = true, panelsOk = true;
    /**
     * A worker replaces ecuInfo and matchList with new references, so either may become null;
     * panelList holds normalized copies of the match rows.
     */
    private Map<String, Object> ecuInfo = new HashMap();
    private List<Map<String, Object>> matchList = new ArrayList();
    private List<Map<String, Object>> panelList = new ArrayList();
    private LinearLayout ecuUpdateLayout;
    private ImageView ecuStatusView;
    private ImageView updateStatusView;
    private ImageView inverterStatusView;
    private ImageView panelStatusView;
    private Button checkButton;
    /**
     * Codes: 0 means no failure. ecuState 1 means no info. inverterState 1 means none and 2 means
     * offline. updaterState 1 means the flag was not "1". panelState 1 means no match, 3 grid
     * abnormal, 4 no PV output. The check button resets all of them.
     */
    private int ecuState = 0, inverterState = 0, updaterState = 0, panelState = 0;
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // num takes the first failure in stage order (ECU, inverters, panels) as a
            // showStatusMessage code. For example, inverterState 2 with panelState 0 gives 3, the
            // offline message. The starting 3 is overwritten on every path.
            int num = 3;
            if (ecuState == 1) {
                num = 1;
            } else if (inverterState == 1) {
                num = 2;
            } else if (inverterState == 2) {
                num = 3;
            } else if (panelState == 1) {
                num = 4;
            } else if (panelState == 2) {
                num = 5;
            } else if (panelState == 3) {
                num = 6;
            } else if (panelState == 4) {
                num = 7;
            } else {
                // 0 means nothing failed, and showStatusMessage shows no dialog for it.
                num = 0;
            }
            // Each icon shows failures only from its own stage or an earlier one: the ECU icon
            // codes below 2, the inverter icon codes below 4, the panel icon any code.
            if (v.getId() == ecuStatusView.getId()) {
                if (num < 2) showStatusMessage(num);
            } else if (v.getId() == updateStatusView.getId()) {
                // The update icon reports an ECU failure first and its own flag failure only if
                // there is none.
                if (num == 1) showStatusMessage(num);
                else {
                    if (updaterState == 1) showErrorDialog(SystemCheckActivity.this, R.string.check_msg_ecu_abnormal);
                }
            } else if (v.getId() == inverterStatusView.getId()) {
                if (num < 4) showStatusMessage(num);
            } else if (v.getId() == panelStatusView.getId()) {
                showStatusMessage(num);
            }
        }
    };
    /**
     * Built while the activity is constructed on the main thread, so messages from the workers are
     * handled where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 is the ECU flag result.
                case 0:
                    stopAnimation(updateStatusView);
                    // Only "1" passes; null or the "" set in loadEcuFlag fails.
                    if (ecuFlag != null && ecuFlag.equals("1")) {
                        updateStatusView.setImageResource(R.mipmap.check_success);
                        runInverterCountCheck();
                    } else {
                        updateStatusView.setImageResource(R.mipmap.check_error);
                        updaterState = 1;
                        // The dialog cannot be cancelled, and its OK still goes on to the inverter
                        // stage, so a flag failure marks the icon but does not end the run.
                        AlertDialogBuilder builder = new AlertDialogBuilder(SystemCheckActivity.this);
                        builder.setMessage(R.string.check_msg_ecu_abnormal);
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                runInverterCountCheck();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                // Code 1 is the ECU info result.
                case 1:
                    stopAnimation(ecuStatusView);
                    // Empty or null info ends the run. The later icons are marked failed without
                    // running, and checkFinished is set so the user can retry or leave.
                    if (ecuInfo == null || ecuInfo.isEmpty()) {
                        ecuStatusView.setImageResource(R.mipmap.check_error);
                        showStatusMessage(1);
                        ecuState = 1;
                        updateStatusView.setImageResource(R.mipmap.check_error);
                        inverterStatusView.setImageResource(R.mipmap.check_error);
                        panelStatusView.setImageResource(R.mipmap.check_error);
                        checkFinished = true;
                    } else {
                        ecuStatusView.setImageResource(R.mipmap.check_success);
                        // The flag stage runs only when isUpgradeRequired set needsEcuCheck.
                        if (needsEcuCheck) runEcuFlagCheck();
                        else runInverterCountCheck();
                    }
                    break;
                // Code 2 is the final stage, so checkFinished is set after every branch below.
                case 2:
                    // The spin is stopped here because checkPanels, which stops it otherwise, is
                    // skipped.
                    if (matchList == null || matchList.isEmpty()) {
                        stopAnimation(panelStatusView);
                        panelStatusView.setImageResource(R.mipmap.check_error);
                        showStatusMessage(4);
                        panelState = 1;
                    } else {
                        // Cleared so rows from an earlier run do not remain. "panel" is fixed at
                        // "-1", and "power" and "grid_voltage" copy channel 1, so checkPower
                        // judges every channel against the channel 1 voltage.
                        panelList.clear();
                        for (int i = 0; i < matchList.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("ecu_model", matchList.get(i).get("ecu_model"));
                            map.put("inverter_id", matchList.get(i).get("inverter_id"));
                            map.put("panel", "-1");
                            map.put("inverter_type", matchList.get(i).get("inverter_type"));
                            map.put("grid_frequency", matchList.get(i).get("grid_frequency"));
                            map.put("temperature", matchList.get(i).get("temperature"));
                            map.put("power", matchList.get(i).get("power_1"));
                            map.put("grid_voltage", matchList.get(i).get("grid_voltage_1"));
                            map.put("power_1", matchList.get(i).get("power_1"));
                            map.put("grid_voltage_1", matchList.get(i).get("grid_voltage_1"));
                            map.put("power_2", matchList.get(i).get("power_2"));
                            map.put("grid_voltage_2", matchList.get(i).get("grid_voltage_2"));
                            map.put("power_3", matchList.get(i).get("power_3"));
                            map.put("grid_voltage_3", matchList.get(i).get("grid_voltage_3"));
                            map.put("power_4", matchList.get(i).get("power_4"));
                            map.put("date_time", matchList.get(i).get("date_time"));
                            map.put("equipment_status", matchList.get(i).get("equipment_status"));
                            map.put("mos_status", matchList.get(i).get("mos_status"));
                            map.put("rapid_shutdown_status", matchList.get(i).get("rapid_shutdown_status"));
                            map.put("pv1_status", matchList.get(i).get("pv1_status"));
                            map.put("pv2_status", matchList.get(i).get("pv2_status"));
                            map.put("off_times", matchList.get(i).get("off_times"));
                            map.put("shutdown_num", matchList.get(i).get("shutdown_num"));
                            map.put("pv1_voltage", matchList.get(i).get("pv1_voltage"));
                            map.put("pv2_voltage", matchList.get(i).get("pv2_voltage"));
                            map.put("pv1_electricity", matchList.get(i).get("pv1_electricity"));
                            map.put("pv2_electricity", matchList.get(i).get("pv2_electricity"));
                            map.put("pv_output_voltage", matchList.get(i).get("pv_output_voltage"));
                            map.put("pv_output_electricity", matchList.get(i).get("pv_output_electricity"));
                            map.put("pv_output_power", matchList.get(i).get("pv_output_power"));
                            map.put("rssi", matchList.get(i).get("rssi"));
                            map.put("pv1_energy", matchList.get(i).get("pv1_energy"));
                            map.put("pv2_energy", matchList.get(i).get("pv2_energy"));
                            map.put("pv_output_energy", matchList.get(i).get("pv_output_energy"));
                            map.put("mos_close_num", matchList.get(i).get("mos_close_num"));
                            map.put("version", matchList.get(i).get("version"));
                            map.put("machine_code", matchList.get(i).get("machine_code"));
                            map.put("temperature_rs", matchList.get(i).get("temperature_rs"));
                            panelList.add(map);
                        }
                        // Only the first row's match_status is read; "2" fails the whole stage
                        // with the no-match message.
                        if (matchList.get(0).get("match_status").toString().equals("2")) {
                            stopAnimation(panelStatusView);
                            panelStatusView.setImageResource(R.mipmap.check_error);
                            showStatusMessage(4);
                            panelState = 1;
                        } else checkPanels();
                    }
                    // checkPanels runs synchronously, so the run is complete by this point.
                    checkFinished = true;
                    break;
                default:
                    break;
            }
        }
    };

    //檢查PV
    private void checkPanels() {
        // Walks panelList and stops at the first failing row. checkPower shows the dialog and sets
        // panelState itself, so here only panelsOk records the failure.
        panelsOk=true;
        for (Map<String, Object> map:panelList){
            // A row with machine_code always checks power_1 and also checks power_2 only for codes
            // 0, 1 and 2. For example, code 3 checks only power_1.
            if(!(map.get("machine_code")==null)){
                int machineCode = Integer.parseInt(map.get("machine_code").toString());
                if (!checkPower("power_1", map)) {
                    panelsOk = false;
                    break;
                }
                if(machineCode==0 || 1==machineCode || 2==machineCode)
                    if (!checkPower("power_2", map)) {
                        panelsOk = false;
                        break;
                    }
            }else {
                // A row without machine_code checks each non-null channel in order 1 to 4. A
                // passing channel makes its condition false, so the chain goes on to the next
                // channel. A row with no channel at all fails.
                if (map.get("power_1") != null && !checkPower("power_1", map)) {
                    panelsOk = false;
                    break;
                }else if(map.get("power_2") != null && !checkPower("power_2", map)){
                    panelsOk = false;
                    break;
                }else if(map.get("power_3") != null && !checkPower("power_3", map)){
                    panelsOk = false;
                    break;
                }else if(map.get("power_4") != null && !checkPower("power_4", map)){
                    panelsOk = false;
                    break;
                }else if(map.get("power_1") == null && map.get("power_2") == null && map.get("power_3") == null && map.get("power_4") == null ){
                    panelsOk = false;
                    break;
                }
            }
        }
        // The all-passed dialog shows only when every row passes; on failure checkPower has
        // already shown its dialog.
        stopAnimation(panelStatusView);
        if (panelsOk) {
            panelStatusView.setImageResource(R.mipmap.check_success);
            showErrorDialog(SystemCheckActivity.this, R.string.check_all_passed);
        } else panelStatusView.setImageResource(R.mipmap.check_error);
    }

    /**
     * Maps a status code to a dialog. Codes 1 and 5 share the ECU-failure text, and codes outside
     * 1 to 7 show nothing.
     */
    private void showStatusMessage(int n) {
        switch (n) {
            case 1:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_ecu_fail);
                break;
            case 2:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_no_inverter);
                break;
            case 3:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_inverter_offline);
                break;
            case 4:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_no_match);
                break;
            case 5:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_ecu_fail);
                break;
            case 6:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_grid_abnormal);
                break;
            case 7:
                showErrorDialog(SystemCheckActivity.this, R.string.check_msg_pv_no_output);
                break;
            default:
                break;
        }
    }

    private void loadMatchData() {
        // Cleared on the main thread; the worker then replaces the reference instead of filling
        // this list.
        matchList.clear();
        new Thread(new Runnable() {
            // Each started thread gets its own Message, so one is never sent twice.
            Message msg = new Message();

            @Override
            public void run() {
                // The worker waits one second, fetches the match rows, and posts code 2.
                sleepMillis(1000);
                EcuClient client = new EcuClient();
                matchList = client.getMatchData();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void loadEcuInfo() {
        // The worker waits one second, replaces ecuInfo with the fetched map, and posts code 1.
        ecuInfo.clear();
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                sleepMillis(1000);
                EcuClient client = new EcuClient();
                ecuInfo = client.getEcuInfo();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void loadEcuFlag() {
        // The worker overwrites this with the result of getEcuFlag(2) before posting code 0.
        ecuFlag = "";
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                sleepMillis(1000);
                EcuClient client = new EcuClient();
                ecuFlag = client.getEcuFlag(2);
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initViews() {
        ecuUpdateLayout = findViewTyped(R.id.ll_check_ecuUpdate);
        ecuStatusView = findViewTyped(R.id.iv_syscheck_status1);
        updateStatusView = findViewTyped(R.id.iv_syscheck_status4);
        inverterStatusView = findViewTyped(R.id.iv_syscheck_status3);
        panelStatusView = findViewTyped(R.id.iv_syscheck_status5);
        checkButton = findViewTyped(R.id.btn_system_check);
        // isUpgradeRequired also sets needsEcuCheck, which the code 1 handler reads, so it must
        // run before the first check starts.
        if (isUpgradeRequired()) ecuUpdateLayout.setVisibility(View.VISIBLE);
        else ecuUpdateLayout.setVisibility(View.GONE);
        ecuStatusView.setOnClickListener(statusClickListener);
        updateStatusView.setOnClickListener(statusClickListener);
        inverterStatusView.setOnClickListener(statusClickListener);
        panelStatusView.setOnClickListener(statusClickListener);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses during a run are ignored. A new run shows loading icons and resets every
                // state code, so icon taps reflect only the new run.
                if (!checkFinished) return;
                checkFinished = false;
                ecuStatusView.setImageResource(R.mipmap.check_loading);
                updateStatusView.setImageResource(R.mipmap.check_loading);
                inverterStatusView.setImageResource(R.mipmap.check_loading);
                panelStatusView.setImageResource(R.mipmap.check_loading);
                ecuState = 0;
                updaterState = 0;
                inverterState = 0;
                panelState = 0;
                runEcuInfoCheck();
            }
        });
        // Starts the first run when the screen opens and marks it active, so the back key waits
        // for it.
        checkFinished = false;
        runEcuInfoCheck();
    }

    /**
     * check if need to update the ECU Utility.
     */
    private boolean isUpgradeRequired() {
        // Returns and stores needsEcuCheck: an empty model gives false, and a model without
        // "ECU_R_" gives true.
        needsEcuCheck = false;
        ecuModel = ComApplication.getEcuModel();
        if (ecuModel.isEmpty()) {
            needsEcuCheck = false;
        } else if (ecuModel.contains("ECU_R_")) {
            String version = EcuDeviceInfo.getVersionNumber();
            // A two-part version such as "1.1" is widened to "1.1.0" so that ver[2] exists.
            String[] ver = (version.split("\\.").length == 2 ? version + ".0" : version).split("\\.");
            // RS models need it when major is above 1, minor is above 2, or minor is 2 with patch
            // above 5. For example, "1.2.6" gives true, "1.2.5" gives false, and "1.3" becomes
            // "1.3.0" and gives true.
            if (ecuModel.contains("ECU_R_RS_")) {
                if (Integer.valueOf(ver[0]) > 1 ||
                        Integer.valueOf(ver[1]) > 2 ||
                        (Integer.valueOf(ver[1]) > 1 && Integer.valueOf(ver[2]) > 5)) {
                    needsEcuCheck = true;
                }
            } else {
                if (ecuModel.contains("ECU_R_")) {
                    // Versions with major or minor of 2 or more take the else-if, which is true
                    // for major above 1, minor above 2, or minor 2 with patch above 6. For
                    // example, "1.2.7" gives true and "1.2.6" gives false.
                    if (Integer.valueOf(ver[0]) < 2 && Integer.valueOf(ver[1]) < 2) {
                        // With minor below 2, the second clause forces minor to 1, so this holds
                        // only for patch above 7. For example, "1.1.8" gives true, while "1.1.7"
                        // and "1.0.9" give false.
                        if ((Integer.valueOf(ver[1]) < 1 || Integer.valueOf(ver[2]) > 7) &&
                                (Integer.valueOf(ver[1]) >= 1 && Integer.valueOf(ver[2]) > 0)) {
                            needsEcuCheck = true;
                        }
                    } else if (Integer.valueOf(ver[0]) > 1 ||
                            Integer.valueOf(ver[1]) > 2 ||
                            (Integer.valueOf(ver[1]) > 1 && Integer.valueOf(ver[2]) > 6)) {
                        needsEcuCheck = true;
                    }
                }
            }
        } else {
            // Any non-empty model without "ECU_R_" needs the flag check.
            needsEcuCheck = true;
        }
        return needsEcuCheck;
    }

    private void runMatchCheck() {
        // The spin continues until the code 2 handler or checkPanels stops it.
        startSpinAnimation(panelStatusView);
        loadMatchData();
    }

    private void runEcuInfoCheck() {
        // First stage; its result arrives as code 1.
        startSpinAnimation(ecuStatusView);
        loadEcuInfo();
    }

    private void runInverterCountCheck() {
        // Its callers run on the main thread, so the new Handler posts there, and after 1.5
        // seconds the body reads the counts in ecuInfo.
        startSpinAnimation(inverterStatusView);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When inverter_number is absent the step fails as with no inverters, so the
                // check ends and the back key and navigation button can close the screen again.
                if (ecuInfo.get("inverter_number") == null || Integer.parseInt(ecuInfo.get("inverter_number").toString()) == 0) {
                    stopAnimation(inverterStatusView);
                    inverterStatusView.setImageResource(R.mipmap.check_error);
                    showErrorDialog(SystemCheckActivity.this, R.string.check_msg_no_inverter);
                    panelStatusView.setImageResource(R.mipmap.check_error);
                    inverterState = 1;
                    checkFinished = true;
                } else if (Integer.parseInt(ecuInfo.get("inverter_number_online").toString()) != Integer.parseInt(ecuInfo.get("inverter_number").toString())) {
                    stopAnimation(inverterStatusView);
                    inverterStatusView.setImageResource(R.mipmap.check_error);
                    inverterState = 2;
                    AlertDialogBuilder builder = new AlertDialogBuilder(SystemCheckActivity.this);
                    builder.setMessage(R.string.check_msg_inverter_offline);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runMatchCheck();
                        }

                    });
                    builder.create().show();
                } else {
                    // Every registered inverter is online, so the match stage starts without a
                    // dialog.
                    stopAnimation(inverterStatusView);
                    inverterStatusView.setImageResource(R.mipmap.check_success);
                    runMatchCheck();
                }
            }
        }, 1500);
    }

    private void runEcuFlagCheck() {
        // Runs only when needsEcuCheck is set; its result arrives as code 0.
        startSpinAnimation(updateStatusView);
        loadEcuFlag();
    }

    private void startSpinAnimation(View view) {
        // Rotates the icon about its own centre, one turn per second.
        Animation rotateAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        // An infinite repeat count spins until stopAnimation clears it.
        rotateAnim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotateAnim);
    }

    private void stopAnimation(View view) {
        view.clearAnimation();
    }

    private boolean checkPower(String powerKey, Map<String, Object> powerData) {
        // Power below 5 fails, and the row's "grid_voltage" picks the cause. For example, power 3
        // at voltage 30 gives grid abnormal (panelState 3), and power 3 at 230 gives no output
        // (panelState 4). A missing or non-numeric value lands in the catch and also counts as no
        // output.
        boolean pass = true;
        try {
            int power = Integer.parseInt(powerData.get(powerKey).toString());
            if (power < 5) {
                int voltage = Integer.parseInt(powerData.get("grid_voltage").toString());
                if (voltage < 50) {
                    showErrorDialog(SystemCheckActivity.this, R.string.check_msg_grid_abnormal);
                    panelState = 3;
                } else {
                    showErrorDialog(SystemCheckActivity.this, R.string.check_msg_pv_no_output);
                    panelState = 4;
                }
                pass = false;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            pass = false;
            showErrorDialog(SystemCheckActivity.this, R.string.check_msg_pv_no_output);
            panelState = 4;
        }
        return pass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_check);
        Toolbar toolBar = findViewById(R.id.check_toolBar);
        // The built-in title is blanked and the text goes to the TextView with id
        // androidx.core.R.id.title.
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        ((TextView) findViewById(androidx.core.R.id.title)).setText(R.string.title_system_check);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button closes the screen only when no run is active.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFinished) finish();
            }
        });
        applyStatusBarColor(R.color.main_status_bar);
        // Called last because it starts the first run at once.
        initViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is always consumed, so the screen stays open during a run and closes only
        // once checkFinished is true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (checkFinished) finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
