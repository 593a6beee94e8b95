/*
 * Lets the user view, add, select, clear and send third-party Modbus device entries to an ECU,
 * together with a project ID, gateway ID and password. On start it loads a fixed catalog of
 * supported models, then queries the ECU on a background thread with command "01". When the
 * handler receives message 0, it rebuilds the list from the reply plus any locally added devices.
 * Devices picked in ModbusThirdAddActivity come back through onActivityResult and join the same
 * list. Submitting checks the three fields, writes them onto the selected rows and sends command
 * "02"; message 1 then drops the sent local entries and queries the ECU again.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.device.RecordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方分布式设备管理
 */

@SuppressLint("NonConstantResourceId")
public class ModbusThirdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gateway settings the user edits; refreshList fills them from the ECU reply and
     * submitGatewayInfo reads and checks them before sending.
     */
    private EditText edt_ProjectID,edt_GatewayID,edt_Password;
    private CheckBox cb_all;
    private Button btn_add,btn_getData,btn_clear;
    private ListView lv_deviceList;
    private TextView tv_deviceCount;
    private DeviceListAdapter2 adapter;
    /**
     * Rows currently backing the list view: catalog-matched ECU entries first, then locally added
     * devices. The same object is handed to each new adapter, so clearing it also empties the old
     * adapter's data.
     */
    private List<Map<String, String>> gatewayInfoList = new ArrayList<>();
    /**
     * Last ECU reply, assigned on a worker thread and read by the handler only after that worker
     * posts its message. Null means the read failed; the first entry carries "result" and the
     * gateway fields.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Selection captured when the get-data button is pressed. It is reused by the next
     * queryGateway call and is mutated by submitGatewayInfo.
     */
    private List<Map<String, String>> checkedItems = new ArrayList<>();
    /**
     * Devices added through the add screen that the ECU has not yet accepted; they survive each
     * refreshList until a successful send removes them.
     */
    private List<Map<String, String>> addedModbusThirdDeviceList = new ArrayList<>();
    /**
     * Catalog of supported models, keyed by the unique "modelCode". ECU entries whose
     * "deviceModel" has no match here are never shown.
     */
    private List<Map<String, String>> deviceModelForModbusThirdList = new ArrayList<>();

    /**
     * Created on the main thread, so each message posted by the workers is handled there and may
     * touch the views.
     */
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 follows a query ("01") and message 1 follows a submit ("02"); any other
            // value is ignored.
            switch (msg.what) {
                //get config
                case 0:
                    dismissLoading();

                    // A null reply reports a read failure. An empty reply shows nothing and leaves
                    // the list as it was. A "-1" result still refreshes, so locally added devices
                    // stay visible.
                    if(list != null){
                        if(!list.isEmpty()){
                            if(list.get(0).get("result").equals("-1")){
                                showShortToast(getResources().getString(R.string.networkException));
                            }
                            //更新
                            refreshList();
                        }

                    }else{
                        showShortToast(getResources().getString(R.string.DeviceApInfoReadFailed));
                    }

                    break;
                //send config
                case 1:
                    dismissLoading();

                    if(list != null){
                        if(!list.isEmpty()){
                            if(list.get(0).get("result").equals("-1")){
                                showShortToast(getResources().getString(R.string.networkException));
                            }else{
                                Toast.makeText(ModbusThirdActivity.this,R.string.akeySetSuccess,Toast.LENGTH_SHORT).show();

                                cb_all.setChecked(false);

                                // Once the ECU accepts the configuration, the locally added
                                // devices that were sent are now stored on it. They are dropped
                                // here so the re-query does not show them twice; those still
                                // listed unchecked were not sent and are kept.
                                List<String> unsentSNs = new ArrayList<>();
                                // Sent entries are matched by "deviceSN". For example, with added
                                // devices A, B, C and only B unchecked, A and C are removed and B
                                // is kept.
                                for (Map<String, String> m : adapter.getUncheckedItems()) {
                                    unsentSNs.add(m.get("deviceSN"));
                                }
                                // Walks backwards so each removal does not shift the indexes still
                                // to be visited.
                                for (int i = addedModbusThirdDeviceList.size() - 1; i >= 0; i--) {
                                    if (!unsentSNs.contains(addedModbusThirdDeviceList.get(i).get("deviceSN"))) {
                                        addedModbusThirdDeviceList.remove(i);
                                    }
                                }

                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                    Thread.currentThread().interrupt();
                                }

                                // Re-reads the ECU so the list shows what it now stores, merged
                                // with the devices that were kept.
                                queryGateway();
                            }
                        }

                    }else{
                        showShortToast(getResources().getString(R.string.akeySetFailed));
                    }

                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_modbus_third);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        //去除默认Title显示
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // The visible title comes from this text view; the toolbar's own title was emptied just
        // above.
        TextView titleTextView =(TextView) findViewById(androidx.core.R.id.title);
        titleTextView.setText(R.string.DistributeModbus);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //left_arrow back to last page
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.blue_bg);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 3 matches the startActivityForResult call for the add button; result code 3
        // is the only answer handled, and it must carry a RecordList under "back".
        if (resultCode == 3 && requestCode == 3) {
            RecordList rl = (RecordList) data.getExtras().get("back");

            addModbusThirdDevice(rl.getRecords());
        }
    }

    private void addModbusThirdDevice(List<Map<String, String>> devices){
        // Appends without checking for duplicates; picking the same device twice lists it twice.
        addedModbusThirdDeviceList.addAll(devices);

        //更新
        refreshList();

    }

//申请gateway info
    private void queryGateway(){
        // The loading indicator stays up until the handler's message-0 branch dismisses it.
        showLoading(this);

        new Thread(new Runnable(){
            // A fresh Message per thread, because a sent Message must not be reused.
            Message msg = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                //操作设备的指令
                list = client.sendModbusThirdCommand("01",checkedItems);

                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("SetTextI18n")
    private void refreshList(){
        // The edit fields are overwritten only when the first reply entry has all three keys, so a
        // failed or partial reply keeps what the user typed.
        if(list != null && !list.isEmpty() && list.get(0).get("projectID") != null && list.get(0).get("gatewayID") != null && list.get(0).get("password") != null){
            edt_ProjectID.setText(list.get(0).get("projectID"));
            edt_GatewayID.setText(list.get(0).get("gatewayID"));
            edt_Password.setText(list.get(0).get("password"));
        }

        gatewayInfoList.clear();
        int ecuCount = 0;

        // Only the first entry is checked for "deviceModel"; every entry is then matched against
        // the catalog and enriched with its company, model, type and modelCode before being
        // listed.
        if(list != null && !list.isEmpty() && list.get(0).get("deviceModel") != null){
            for(Map<String,String> m:list){
                for(Map<String,String> dm:deviceModelForModbusThirdList){
                    if(m.get("deviceModel").equals(dm.get("modelCode"))){
                        m.put("company",dm.get("company"));
                        m.put("model",dm.get("model"));
                        m.put("type",dm.get("type"));
                        m.put("modelCode",dm.get("modelCode"));
                        gatewayInfoList.add(m);
                        break;
                    }

                }

            }

            // The count covers only ECU entries that matched the catalog. For example, 3 ECU
            // entries with 2 matches plus 1 added device gives 3 rows but shows a count of 2.
            ecuCount = gatewayInfoList.size();

        }
        if(addedModbusThirdDeviceList != null){
            //将新增的未下载到ecu中的deviceList加到deviceList中，
            for (Map<String, String> device : addedModbusThirdDeviceList) {
                for (Map<String, String> dm : deviceModelForModbusThirdList) {
                    // Local devices are stamped with result "0" and the fields as currently shown.
                    // They are appended whether or not their modelCode is in the catalog.
                    if (device.get("modelCode").equals(dm.get("modelCode"))) {
                        device.put("result", "0");
                        device.put("projectID", edt_ProjectID.getText().toString());
                        device.put("gatewayID", edt_GatewayID.getText().toString());
                        device.put("password", edt_Password.getText().toString());
                    }

                }
            }

            gatewayInfoList.addAll(addedModbusThirdDeviceList);
        }

        tv_deviceCount.setText(R.string.NumberOfDevices);
        tv_deviceCount.append(": " + ecuCount);

        // A new adapter drops all previous check states, so select-all is unchecked to match.
        adapter = new DeviceListAdapter2(ModbusThirdActivity.this, gatewayInfoList, R.layout.item_modbus_third_device, null, null);
        lv_deviceList.setAdapter(adapter);
        cb_all.setChecked(false);

    }

    /**
     * Each entry needs a distinct "modelCode", since refreshList links entries by that key;
     * "typeCode" is shared by models of the same type. A "model" value may list several names
     * separated by line breaks.
     */
    private void loadDeviceModel4ModbusThird(){
        Map<String, String> dm = new HashMap<>();
        dm.put("company", "SMA");
        dm.put("model", "SMA SOLID-Q 50 / PRO 60");
        dm.put("type", "modbus_third_array_inverter");
        dm.put("modelCode", "sma001");
        dm.put("typeCode", "03005");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "fjlead(福建力得)");
        dm.put("model", "LD-B10-10FP");
        dm.put("type", "modbus_third_temperature_controller");
        dm.put("modelCode", "fjlead001");
        dm.put("typeCode", "03014");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "SIEMENS");
        dm.put("model", "P35/P36");
        dm.put("type", "modbus_third_electricity_meter");
        dm.put("modelCode", "siemens001");
        dm.put("typeCode", "03001");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "邯郸市耕农智慧农业有限公司");
        dm.put("model", "SRYQ-3");
        dm.put("type", "modbus_third_environmental_detector");
        dm.put("modelCode", "gnzhny001");
        dm.put("typeCode", "03007");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "东莞绿光新能源科技有限公司");
        dm.put("model", "TWS-4B");
        dm.put("type", "modbus_third_environmental_detector");
        dm.put("modelCode", "dglgxny001");
        dm.put("typeCode", "03007");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "华为");
        dm.put("model", "SUN2000-70KTL-C1\nSUN2000-65KTL\nSUN2000-60KTL\nSUN2000-59KTL-IN-C1\nSUN2000-55KTL\nSUN2000-48KTL\nSUN2000-62.5KTL-JP\nSUN2000-55.5KTL-JP\nSUN2000-50KTL-JP\nSUN2000-65KTL-C1");
        dm.put("type", "modbus_third_array_inverter");
        dm.put("modelCode", "huawei001");
        dm.put("typeCode", "03005");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "华为");
        dm.put("model", "SUN2000-100KTL-M0\nSUN2000-100KTL-M1\nSUN2000-100KTL\nSUN2000-110KTL-M0\nSUN2000-125KTL-M0");
        dm.put("type", "modbus_third_array_inverter");
        dm.put("modelCode", "huawei002");
        dm.put("typeCode", "03005");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "安科瑞");
        dm.put("model", "PZ系列可编程智能电测表\n三相功率、三相电能部分\n（P3/P4、E3/E4)");
        dm.put("type", "modbus_third_electricity_meter");
        dm.put("modelCode", "acrel001");
        dm.put("typeCode", "03001");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "SMA");
        dm.put("model", "Eeversol-TLC15K/17K/20K\nZeverlution Pro 30K/33K/40K-MV");
        dm.put("type", "modbus_third_array_inverter");
        dm.put("modelCode", "sma002");
        dm.put("typeCode", "03005");
        deviceModelForModbusThirdList.add(dm);

        dm = new HashMap<>();
        dm.put("company", "华为");
        dm.put("model", "SUN2000-60KTL-M0");
        dm.put("type", "modbus_third_array_inverter");
        dm.put("modelCode", "huawei003");
        dm.put("typeCode", "03005");
        deviceModelForModbusThirdList.add(dm);

    }

    private void initView(){
        edt_ProjectID = findViewTyped(R.id.edt_ProjectID);
        edt_GatewayID = findViewTyped(R.id.edt_GatewayID);
        edt_Password = findViewTyped(R.id.edt_Password);
        cb_all = findViewTyped(R.id.cb_all);
        btn_add = findViewTyped(R.id.btn_add);
        btn_getData = findViewTyped(R.id.btn_getData);
        btn_clear = findViewTyped(R.id.btn_clear);
        lv_deviceList = findViewTyped(R.id.lv_deviceList);
        tv_deviceCount = findViewTyped(R.id.tv_deviceCount);

        // Starts unchecked to match the empty adapter created below.
        cb_all.setChecked(false);

        //click edit
        edt_ProjectID.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_ProjectID.setCursorVisible(true);
            }
        });
        edt_GatewayID.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_GatewayID.setCursorVisible(true);
            }
        });
        edt_Password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_Password.setCursorVisible(true);
            }
        });

        cb_all.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_getData.setOnClickListener(this);
        btn_clear.setOnClickListener(this);

        // The catalog must be loaded before the first query's reply reaches refreshList, or every
        // ECU entry would be dropped.
        loadDeviceModel4ModbusThird();
        queryGateway();

        //gatewayList
        adapter = new DeviceListAdapter2(ModbusThirdActivity.this, gatewayInfoList, R.layout.item_modbus_third_device, null, null);
        lv_deviceList.setAdapter(adapter);

        lv_deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter in use at click time, which may be the filtered
                // one left by the clear button.
                showDeviceDetail((Map<String, String>) adapter.getItem(position));
            }
        });

    }

    /**
     * Sets the box without running onClick, because setChecked does not fire the click listener.
     */
    public void setSelectAllChecked(Boolean isCheck){
        cb_all.setChecked(isCheck);
    }

    private void showDeviceDetail(Map<String, String> deviceInfo){

        DeviceInfoDialog2 dialog = new DeviceInfoDialog2(ModbusThirdActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert, deviceInfo);
        dialog.show();

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_add:
                Intent intent1 = new Intent(ModbusThirdActivity.this, ModbusThirdAddActivity.class);
                RecordList rl = new RecordList();
                // Passes every listed row, from the ECU and added locally, under "pass" to the add
                // screen.
                rl.setRecords(gatewayInfoList);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("pass", rl);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, 3);
                break;

            case R.id.cb_all:
                if (cb_all.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.getCheckedStates().put(i, true);

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Only positions already marked true are reset.
                        if (adapter.getCheckedStates().get(i)) {
                            adapter.getCheckedStates().put(i, false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.btn_getData:
                checkedItems = adapter.getCheckedItems();

                // There are three cases. If nothing is selected and the list is empty, the user
                // may send just the gateway settings. If nothing is selected but rows exist, the
                // user must select first. Otherwise the confirmation shows how many rows are
                // selected.
                if(checkedItems.isEmpty()){
                    if(adapter.getAllItems().isEmpty()){
                        new AlertDialog.Builder(ModbusThirdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(R.string.AreYouSureYouWantToIssue)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitGatewayInfo();
                                    }
                                })
                                .setNegativeButton(R.string.Cance_Weak, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }else{
                        new AlertDialog.Builder(ModbusThirdActivity.this)
                                .setMessage(R.string.pleaseSelectDevice)
                                .setPositiveButton(R.string.Confirm, null)
                                .show();
                    }
                }else{
                    new AlertDialog.Builder(ModbusThirdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(Html.fromHtml("<font>"+getResources().getString(R.string.NumberOfSelected)+adapter.getCheckedItems().size() + ""+getResources().getString(R.string.WhetherToIssueGatewayInfo)+"</font>"))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitGatewayInfo();
                                }
                            })
                            .setNegativeButton(R.string.Cance_Weak, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }

                break;

            case R.id.btn_clear:
                new AlertDialog.Builder(ModbusThirdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(Html.fromHtml("<font>"+getResources().getString(R.string.modbus_clear_prefix)+adapter.getCheckedItems().size() + ""+getResources().getString(R.string.WhetherToClearGatewayInfo)+"</font>"))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the checked rows from the view only; gatewayInfoList and
                                // the added-device list are untouched, so the next refreshList
                                // brings those rows back.
                                adapter = new DeviceListAdapter2(ModbusThirdActivity.this, adapter.getUncheckedItems(), R.layout.item_modbus_third_device, null, null);
                                lv_deviceList.setAdapter(adapter);

                                //去除全选多选框的状态
                                cb_all.setChecked(false);

                                tv_deviceCount.setText(R.string.NumberOfDevices);
                                // This count includes every remaining row, added devices among
                                // them, unlike the ECU-only count in refreshList.
                                tv_deviceCount.append(": " + adapter.getUncheckedItems().size());

                            }
                        })
                        .setNegativeButton(R.string.Cance_Weak, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

                break;
        }

    }

    private void submitGatewayInfo(){
        //数据输入有效性检测
        if(edt_ProjectID.getText().toString().length() > 20 || edt_ProjectID.getText().toString().length() < 1){
            showErrorDialog(ModbusThirdActivity.this,R.string.projectIDError);
            return;
        }

        if(edt_GatewayID.getText().toString().length() > 2 || edt_GatewayID.getText().toString().length() < 1){
            showErrorDialog(ModbusThirdActivity.this,R.string.gatewayIDError);
            return;
        }
        if(edt_Password.getText().toString().length() > 15 || edt_Password.getText().toString().length() < 1){
            showErrorDialog(ModbusThirdActivity.this,R.string.passwordError);
            return;
        }

        // The handler's message-1 branch dismisses this.
        showLoading(ModbusThirdActivity.this);

        //给选中的device 赋以api的值
        for(Map<String,String> m:checkedItems){
            // Writes the settings into the selected maps themselves, so each row sent carries the
            // gateway fields.
            m.put("projectID", edt_ProjectID.getText().toString());
            m.put("gatewayID", edt_GatewayID.getText().toString());
            m.put("password", edt_Password.getText().toString());
        }
        //当没有选中的设备时，添加
        if(checkedItems.isEmpty()){
            // With no device selected, a single map holding only the gateway settings is sent, so
            // the ECU still receives the configuration.
            Map<String,String> m = new HashMap<>();

            m.put("projectID", edt_ProjectID.getText().toString());
            m.put("gatewayID", edt_GatewayID.getText().toString());
            m.put("password", edt_Password.getText().toString());

            checkedItems.add(m);
        }
        new Thread(new Runnable(){
            Message msg = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                //操作设备的指令
                list = client.sendModbusThirdCommand("02",checkedItems);

                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();

    }

}
