/*
 * Runs a system check against the ECU and shows the results as warning lists for the ECU and for
 * its inverters. Each step queries the ECU on a worker thread, stores the reply in a field, and
 * posts a message: 1 for system info, 0 for the health status, 2 for device status. handleMessage
 * reads that field on the main thread and starts the next step, so the order is info, then health
 * status only when isUpgradeRequired allows it, then the inverter count check and device status.
 * Warnings go into two lists that two WarningAdapters display. The idle flag is cleared when the
 * button starts a check and set again by refreshResultViews, and back or up only closes the screen
 * while it is true.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.AssetJsonUtils;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuDeviceInfo;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.DividerItemDecoration;
import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCheckPlusActivity extends BaseActivity {

    private ImageView ecuStatusIcon, inverterStatusIcon;
    private LinearLayout inverterSection;
    private RecyclerView ecuWarningList, inverterWarningList;
    private WarningAdapter ecuWarningAdapter, inverterWarningAdapter;
    private Button checkButton;

    private String ecuStatusResult;
    private String ecuModel = "";
    private boolean upgradeRequired = false;
    private boolean idle = true;

    private Map<String, Object> systemInfo = new HashMap<String, Object>();
    private List<Map<String, String>> deviceStatusList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> ecuWarnings = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> inverterWarnings = new ArrayList<Map<String, String>>();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. Field
     * initializers run while the activity is constructed on the main thread, so every case below
     * runs there and may touch views and the adapter lists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached only through requestEcuStatus, which resets ecuStatusResult to "" first,
                // so a result left over from an earlier check cannot count as healthy.
                case 0://ECU health status
                    {
                        if (null == ecuStatusResult || !ecuStatusResult.equals("1")){
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("warnTitle", getResources().getString(R.string.check_title_ecu_status));
                            map.put("warnInfo", getResources().getString(R.string.check_title_ecu_status));
                            map.put("warnSuggest", getResources().getString(R.string.check_msg_ecu_abnormal));
                            ecuWarnings.add(map);
                        }

                        // This is the same continuation that case 1 takes when the health step is
                        // skipped, so both paths finish in case 2.
                        checkInverterCount();
                        requestDeviceStatus();
                    }
                    break;
                case 1://ECU info
                    {
                        // An empty map means the ECU did not answer. The chain stops here with
                        // refreshResultViews(0), and device status is never requested.
                        if (null == systemInfo || systemInfo.isEmpty()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("warnTitle", getResources().getString(R.string.check_title_ecu_comm));
                            map.put("warnInfo", getResources().getString(R.string.check_title_ecu_comm));
                            map.put("warnSuggest", getResources().getString(R.string.check_msg_ecu_fail));
                            ecuWarnings.add(map);

                            refreshResultViews(0);
                        }else {
                            if (isUpgradeRequired()) {
                                // query the ECU health status before the inverters
                                requestEcuStatus();
                            } else {
                                checkInverterCount();
                                requestDeviceStatus();
                            }
                        }
                    }
                    break;
                case 2://devices status
                    {
                        // With no reply, only a toast is shown, and refreshResultViews(1) still
                        // runs below with whatever warnings were collected earlier.
                        if (deviceStatusList == null || deviceStatusList.isEmpty()) {
                            showShortToast(getResources().getString(R.string.err_request_failed));
                        }else{
                            // Entry 0 is a header that holds result, inverterWarningIdNum and
                            // ecuWarningInfo. Entries 1 onward describe one inverter each.
                            String result=deviceStatusList.get(0).get("result");
                            if("1".equals(result)){
                                int deviceCount = Integer.parseInt(deviceStatusList.get(0).get("inverterWarningIdNum"));
                                // ecuWarningInfo is read as twelve hex characters, which is six
                                // status bytes, and all zeros means no ECU bit is set.
                                if (!"000000000000".equals(deviceStatusList.get(0).get("ecuWarningInfo"))){
                                    String warnInfo = "";
                                    int warningNum = 1;
                                    for (int j=0;j<6;j++){
                                        // Byte j comes from characters 2j and 2j+1. For example, j
                                        // = 1 parses characters 2 and 3 as base 16.
                                        int x = Integer.parseInt(deviceStatusList.get(0).get("ecuWarningInfo").substring(j*2,(j*2)+2),16);
                                        if (x == 0) {
                                            continue;
                                        }
                                        String str= AssetJsonUtils.padString(true,Integer.toBinaryString(x),8);
                                        int index=0;
                                        while(index<8){
                                            // The position of the next "1" becomes bit number 7 -
                                            // position. Take x = 0xC0, which gives "11000000":
                                            // position 0 is bit 7 and position 1 is bit 6. The
                                            // next search then returns -1, so i becomes 8, fails
                                            // the range test, and the loop breaks.
                                            int i = str.indexOf("1",index);
                                            i=7-i;
                                            if (i < 8 && i >= 0)
                                            {
                                                // Moving index past the bit just found makes the
                                                // next indexOf find the following set bit.
                                                index=str.indexOf("1",index)+1;
                                                String titleKey = "system_check_warning";
                                                titleKey += "_"+j+"_"+i;
                                                String suggestKey = "ecu_suggest";
                                                suggestKey += "_"+j+"_"+i;
                                                int titleId, suggestId;
                                                Field titleField = null;
                                                Field suggestField = null;
                                                try {
                                                    // Resource ids are looked up by field name on
                                                    // R.string. The keys system_check_warning_j_i and
                                                    // ecu_suggest_j_i are built from the byte number and
                                                    // the bit number.
                                                    titleField = R.string.class.getDeclaredField(titleKey);
                                                    suggestField = R.string.class.getDeclaredField(suggestKey);
                                                    titleId = titleField.getInt(R.string.class);
                                                    suggestId = suggestField.getInt(R.string.class);
                                                    warnInfo += warningNum+"."+getResources().getString(titleId)
                                                            +"\n"+getResources().getString(R.string.label_suggestion)
                                                            +":"+getResources().getString(suggestId)+"\n\n";
                                                    warningNum++;
                                                }catch (Exception e){
                                                    System.out.println(e.toString());
                                                }

                                            }else{
                                                break;
                                            }
                                        }
                                    }
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("warnTitle", getResources().getString(R.string.check_title_ecu_warning));
                                    map.put("warnInfo", getResources().getString(R.string.check_title_ecu_warning));
                                    // This drops the final "\n\n" that the loop appended after the
                                    // last warning.
                                    map.put("warnSuggest", warnInfo.substring(0, warnInfo.length()-2));
                                    ecuWarnings.add(map);
                                }
                                if (deviceCount > 0) {
                                    // Inverter entries run from 1 to deviceCount, so the list must
                                    // hold deviceCount + 1 maps for these get(i) calls.
                                    for (int i = 1; i <= deviceCount; i ++)
                                    {
                                        String warnInfo = "";
                                        String suggestInfo = "";
                                        int warningNum = 1;
                                        for (int j=0;j<6;j++){
                                            // Each inverter's bitmask is decoded the same way as
                                            // the ECU's, but its suggestion keys use the
                                            // inverter_suggest prefix.
                                            int x = Integer.parseInt(deviceStatusList.get(i).get("inverterWarningInfo").substring(j*2,(j*2)+2),16);
                                            if (x == 0) {
                                                continue;
                                            }
                                            String str= AssetJsonUtils.padString(true,Integer.toBinaryString(x),8);
                                            int index=0;
                                            while(index<8){
                                                int ii = str.indexOf("1",index);
                                                ii=7-ii;
                                                if (ii < 8 && ii >= 0)
                                                {
                                                    index=str.indexOf("1",index)+1;
                                                    String titleKey = "system_check_warning";
                                                    titleKey += "_"+j+"_"+ii;
                                                    String suggestKey = "inverter_suggest";
                                                    suggestKey += "_"+j+"_"+ii;
                                                    int titleId, suggestId;
                                                    Field titleField = null;
                                                    Field suggestField = null;
                                                    try {
                                                        titleField = R.string.class.getDeclaredField(titleKey);
                                                        suggestField = R.string.class.getDeclaredField(suggestKey);
                                                        titleId = titleField.getInt(R.string.class);
                                                        suggestId = suggestField.getInt(R.string.class);
                                                        suggestInfo += warningNum+"."+getResources().getString(titleId)
                                                                +"\n"+getResources().getString(R.string.label_suggestion)
                                                                +":"+getResources().getString(suggestId)+"\n\n";
                                                        // warnInfo gathers only the numbered titles for the
                                                        // list row, while suggestInfo gets the full text
                                                        // with suggestions for the dialog.
                                                        warnInfo += warningNum+"."+getResources().getString(titleId)+"  ";
                                                        warningNum++;
                                                    }catch (Exception e){
                                                        System.out.println(e.toString());
                                                    }

                                                }else{
                                                    break;
                                                }
                                            }
                                        }
                                        String strTitle = deviceStatusList.get(i).get("inverterWarningId") + "   " + warnInfo;
                                        // If none of an inverter's bits resolved, suggestInfo is
                                        // empty and this substring call throws, just as in the ECU
                                        // case.
                                        String strSuggest = suggestInfo.substring(0, suggestInfo.length()-2);
                                        Map<String, String> map = new HashMap<String, String>();
                                        // The dialog title is the inverter id, and the row text
                                        // below puts the id before that inverter's titles.
                                        map.put("warnTitle", deviceStatusList.get(i).get("inverterWarningId"));
                                        map.put("warnInfo", strTitle);
                                        map.put("warnSuggest", strSuggest);
                                        inverterWarnings.add(map);
                                    }
                                }
                            }else{
                                showShortToast(getResources().getString(R.string.err_device_status));
                            }
                        }
                        // This runs on every case 2 path, including the toast paths, so the button
                        // and the idle flag are always restored.
                        refreshResultViews(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The view spins about its own center, one turn per second, and keeps repeating until stopSpin
     * clears the animation.
     */
    private void startSpin(View view) {
        RotateAnimation spinAnim = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnim.setDuration(1000);
        spinAnim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(spinAnim);
    }

    private void stopSpin(View view) {
        view.clearAnimation();
    }

    private void requestSystemInfo(){
        systemInfo.clear();
        new Thread(new Runnable() {
            // Each runnable builds its own Message and sends it once.
            Message m = new Message();
            @Override
            public void run() {
                // The query is delayed two seconds before the ECU is contacted.
                sleepMillis(2000);
                EcuClient ecuClient = new EcuClient();
                // The field is replaced on the worker thread and read in case 1 only after the
                // message arrives.
                systemInfo = ecuClient.getSystemInfo();
                m.what = 1;
                handler.sendMessage(m);
            }
        }).start();
    }

    private void requestEcuStatus(){
        // Clearing the result first means case 0 sees a failure unless this query returns "1".
        ecuStatusResult = "";
        new Thread(new Runnable() {
            Message m = new Message();
            @Override
            public void run() {
                sleepMillis(1000);
                EcuClient ecuClient = new EcuClient();
                ecuStatusResult = ecuClient.getEcuStatus(2);
                m.what = 0;
                handler.sendMessage(m);
            }
        }).start();
    }

    private void requestDeviceStatus(){
        new Thread(new Runnable() {
            Message m = new Message();
            @Override
            public void run() {
                sleepMillis(2000);
                EcuClient ecuClient = new EcuClient();
                // The whole list is replaced, and case 2 reads it as a header entry followed by
                // inverter entries.
                deviceStatusList = ecuClient.getDeviceStatus();
                m.what = 2;
                handler.sendMessage(m);
            }
        }).start();
    }

    private void setupLists() {
        // ECU status list
        ecuWarningList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ecuWarningList.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.grid_divider), 2));
        // The adapter keeps this same list object, and the field is never reassigned, so clear or
        // add followed by notifyDataSetChanged updates the rows.
        ecuWarningAdapter = new WarningAdapter(this, ecuWarnings, 1);
        ecuWarningList.setAdapter(ecuWarningAdapter);
        ecuWarningAdapter.setOnItemClickListener(new WarningAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SystemCheckPlusActivity.this);
                // The clicked position indexes the same list the adapter shows, and the dialog
                // displays the longer warnSuggest text.
                alertDialogBuilder.setTitle(ecuWarnings.get(position).get("warnTitle"));
                alertDialogBuilder.setTitleSize(18);
                alertDialogBuilder.setMessage(ecuWarnings.get(position).get("warnSuggest"));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alertDialogBuilder.create().show();
            }
        });

        // Inverter status list
        inverterWarningList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inverterWarningList.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.grid_divider), 2));
        // The inverter list is set up the same way, bound to inverterWarnings, with a dialog
        // titled by the inverter id.
        inverterWarningAdapter = new WarningAdapter(this, inverterWarnings,1);
        inverterWarningList.setAdapter(inverterWarningAdapter);
        inverterWarningAdapter.setOnItemClickListener(new WarningAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SystemCheckPlusActivity.this);
                alertDialogBuilder.setTitle(inverterWarnings.get(position).get("warnTitle"));
                alertDialogBuilder.setTitleSize(18);
                alertDialogBuilder.setMessage(inverterWarnings.get(position).get("warnSuggest"));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alertDialogBuilder.create().show();
            }
        });
    }

    private void initViews(){
        ecuStatusIcon = findViewTyped(R.id.ecu_status_result);
        inverterStatusIcon = findViewTyped(R.id.inverter_status_result);
        LinearLayout ecuSection = findViewTyped(R.id.layout_ecu);
        inverterSection = findViewTyped(R.id.inverter_section);
        ecuWarningList = findViewTyped(R.id.ecu_warning_list);
        inverterWarningList = findViewTyped(R.id.inverter_warning_list);
        checkButton = findViewTyped(R.id.checkButton);

        setupLists();

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a check is running is ignored, and idle stays false until
                // refreshResultViews.
                if (!idle) {
                    return;
                } else {
                    idle = false;
                }
                startCheck();
            }
        });

        // A first check starts as soon as the screen opens. This call does not change idle.
        startCheck();
    }

    private void checkInverterCount() {
        // With no inverter_number in the reply, no inverter count warning is added.
        if (systemInfo.get("inverter_number") != null) {
            int inverterCount = Integer.parseInt(systemInfo.get("inverter_number").toString());
            if (inverterCount == 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("warnTitle", getResources().getString(R.string.check_title_inverters));
                map.put("warnInfo", getResources().getString(R.string.check_title_inverters));
                map.put("warnSuggest", getResources().getString(R.string.check_msg_no_inverter));
                // Inverter count problems are added to ecuWarnings, so they appear in the ECU
                // section and affect the ECU icon.
                ecuWarnings.add(map);
            } else {
                // For example, with 5 inverters and 4 online, the counts differ and the offline
                // warning is added.
                int onlineCount = Integer.parseInt(systemInfo.get("inverter_number_online").toString());
                if (onlineCount != inverterCount) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("warnTitle", getResources().getString(R.string.check_title_inverters));
                    map.put("warnInfo", getResources().getString(R.string.check_title_inverters));
                    map.put("warnSuggest", getResources().getString(R.string.check_msg_inverter_offline));
                    ecuWarnings.add(map);
                }
            }
        }
    }

    /**
     * Decides whether the ECU health step runs. An empty model gives false, and a model without
     * "ECU_R_" gives true. For ECU_R_ models, a two-part version such as "1.1" is first normalised
     * to "1.1.0" so that three parts exist to index.
     */
    private boolean isUpgradeRequired() {
        // The flag is reset on each call, so the result depends only on the current model and
        // version.
        upgradeRequired = false;
        ecuModel = ComApplication.getEcuModel();
        if (ecuModel.isEmpty()){
            upgradeRequired = false;
        }else{
            if (ecuModel.contains("ECU_R_")){
                String version = EcuDeviceInfo.getVersionNumber();
                if (version.split("\\.").length == 2)
                    version += ".0";
                String[] arr = version.split("\\.");
                if (ecuModel.contains("ECU_R_RS_")) {
                    // For RS models, the check is true above major 1, above minor 2, or at a minor
                    // above 1 with a patch above 5. For example, "1.2.6" gives true and "1.2.5"
                    // gives false.
                    if ((Integer.valueOf(arr[0]) > 1)
                            || (Integer.valueOf(arr[1]) > 2)
                            || ((Integer.valueOf(arr[1]) > 1) && (Integer.valueOf(arr[2]) > 5))) {
                        upgradeRequired = true;
                    }
                }else{
                    // When both major and minor are below 2, the check needs minor 1 and a patch
                    // above 7. For example, "1.1.8" gives true, while "1.0.9" and "1.1.7" give
                    // false.
                    if ((Integer.valueOf(arr[0]) < 2) && (Integer.valueOf(arr[1]) < 2)) {
                        if ((Integer.valueOf(arr[1]) >= 1) && (Integer.valueOf(arr[2]) > 7)) {
                            upgradeRequired = true;
                        }
                    }else{
                        // This covers the other versions, such as "1.2.x" or "2.x.x". For example,
                        // "2.0.0" and "1.2.7" give true, and "1.2.6" gives false.
                        if ((Integer.valueOf(arr[0]) > 1) || (Integer.valueOf(arr[1]) > 2)
                                || ((Integer.valueOf(arr[1]) > 1) && (Integer.valueOf(arr[2]) > 6))) {
                            upgradeRequired = true;
                        }
                    }
                }
            }else{
                // Models without "ECU_R_" always run the health step.
                upgradeRequired = true;
            }
        }
        return upgradeRequired;
    }

    private void startCheck(){
        // The button stays disabled until refreshResultViews, and both icons show the loading
        // image while they spin.
        checkButton.setEnabled(false);
        ecuStatusIcon.setImageResource(R.mipmap.check_loading);
        inverterStatusIcon.setImageResource(R.mipmap.check_loading);
        startSpin(ecuStatusIcon);
        startSpin(inverterStatusIcon);
        // All three lists are emptied in place, so the adapters, which hold ecuWarnings and
        // inverterWarnings, are refreshed to show nothing.
        deviceStatusList.clear();
        ecuWarnings.clear();
        inverterWarnings.clear();
        ecuWarningAdapter.notifyDataSetChanged();
        inverterWarningAdapter.notifyDataSetChanged();
        inverterSection.setVisibility(View.GONE);

        // Only the first request is started here, and each handler case starts the next one.
        requestSystemInfo();
    }

    private void refreshResultViews(int fullResult) {
        // Setting idle again and re-enabling the button allow a new check or leaving the screen.
        idle = true;
        ecuWarningAdapter.notifyDataSetChanged();
        inverterWarningAdapter.notifyDataSetChanged();
        checkButton.setEnabled(true);

        stopSpin(ecuStatusIcon);
        stopSpin(inverterStatusIcon);

        // 0 is the communication failure path. The ECU icon is cleared, and the inverter icon
        // keeps its loading image, now still, because inverters were never checked.
        if (fullResult == 0) {
            ecuStatusIcon.setImageResource(0);
            inverterStatusIcon.setImageResource(R.mipmap.check_loading);
        } else {
            // An empty list shows the success image, and any warning, including the inverter count
            // checks, clears the icon.
            if (ecuWarnings.isEmpty())
                ecuStatusIcon.setImageResource(R.mipmap.check_success);  // ECU OK
            else
                ecuStatusIcon.setImageResource(0);  // ECU has some warnings

            if (inverterWarnings.isEmpty()) {
                inverterStatusIcon.setImageResource(R.mipmap.check_success);  // Inverter OK
                inverterSection.setVisibility(View.GONE);
            } else {
                inverterStatusIcon.setImageResource(0);  // Inverter has at least 1 warning
                inverterSection.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_check_plus);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final TextView title = findViewById(R.id.title);
        title.setText(R.string.title_system_check);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up only closes the screen when no button-started check is running.
                if (idle)
                    finish();
            }
        });

        applyStatusBarColor(R.color.main_status_bar);

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so during a running check it does nothing instead of closing
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (idle)
                finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
