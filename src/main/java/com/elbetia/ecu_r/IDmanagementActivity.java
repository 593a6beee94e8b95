/*
 * Keeps the list of inverter uids for one ECU in the local EcuIdStore, where rows on the ECU carry
 * visible 1, rows waiting to be written carry visible 2 and deleted rows visible 0. Reading and
 * writing the ECU run on worker threads that store their result in ecuUids or writeOk and then
 * send message 0 or 1 to handler, which updates the store and the ECU id on the UI thread. Adding,
 * editing and deleting change only the store and then call refreshList; nothing reaches the ECU
 * until the sync button writes every listed uid. On start the cached ECU id from ecuid.conf is
 * shown first, then a fresh read begins.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuDeviceInfo;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.EmaAccount.DiyScan.DiyScanActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ECU 的逆变器 uid 列表管理: 从 ECU 读取, 添加, 修改, 删除, 写回 ECU.
 * activity_flag 1: 来自设置页; 2: 来自登录页; 3: 来自用户列表 (2 和 3 的任务栈已清空).
 */
public class IDmanagementActivity extends BaseActivity implements View.OnClickListener {
    private TextView ecuIdText;
    private CheckBox checkAll;
    private ListView uidList;
    private UidEditAdapter uidAdapter;
    private EcuIdStore uidStore;
    private StorageHelper storage = new StorageHelper();
    private List<Map<String, Object>> uidRows = new ArrayList<>();
    /**
     * Set by the reading thread just before message 0; null there is reported as a failure.
     */
    private List<Map<String, Object>> ecuUids;
    /**
     * Boxed so it can hold null, the third outcome that handler case 1 checks for.
     */
    private Boolean writeOk;
    /**
     * Empty until ecuid.conf is read in onCreate or an ECU read succeeds; every record built by
     * record() carries it.
     */
    private String ecuId = "";
    /**
     * Taken from the activity_flag extra; only goBack reads it.
     */
    private int activityFlag;

    /**
     * Created on the UI thread, so the worker threads in loadUids and writeUids hand their results
     * back here by message code.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Each message ends a loading dialog opened by loadUids or writeUids, so it is closed
            // before any result is checked.
            dismissLoading();
            switch (msg.what){
                case 0:
                    // 读取结果: ECU 上的 {uid} 列表
                    if (ecuUids != null){
                        // A first entry whose uid is error_ecuid marks an ECU id error; the toast
                        // is shown and the store is left unchanged.
                        if (!ecuUids.isEmpty() && ecuUids.get(0).get("uid").equals("error_ecuid")) {
                            Toast.makeText(IDmanagementActivity.this, R.string.error_ecuid, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The id replaces the cached one and is saved to ecuid.conf, which
                        // onCreate and IDScanActivity read on their next start; a failed write is
                        // only logged.
                        ecuId = ComApplication.getEcuId();
                        try {
                            storage.writeFile(IDmanagementActivity.this, ecuId, "ecuid.conf");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Each uid reported by the ECU becomes a visible 1 record under the new
                        // ecuId.
                        List<Map<String, Object>> records = new ArrayList<>();
                        for (int i = 0; i < ecuUids.size(); i++) {
                            records.add(record(ecuUids.get(i).get("uid").toString(), 1));
                        }
                        // ECU 上已没有的 uid 不再显示为已在 ECU 上
                        uidStore.updateVisibility(ecuId, 1, 0);
                        // saveRecords comes after updateVisibility(ecuId, 1, 0), so the uids just
                        // read are the last to be set to visible 1.
                        uidStore.saveRecords(records);
                        refreshList();
                    }else {
                        Toast.makeText(IDmanagementActivity.this, R.string.daily_report_hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // 写入结果: null 无应答, false 失败, true 成功
                    if (writeOk != null){
                        if (writeOk){
                            // After a good write every listed uid, including the visible 2 ones,
                            // is saved as visible 1, since the whole list was sent.
                            List<Map<String, Object>> records = new ArrayList<>();
                            for (int i = 0; i < uidRows.size(); i++) {
                                records.add(record(uidRows.get(i).get("uid").toString(), 1));
                            }
                            uidStore.saveRecords(records);
                            refreshList();
                            Toast.makeText(IDmanagementActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(IDmanagementActivity.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(IDmanagementActivity.this, R.string.daily_report_hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Builds one row for the store under the current ecuId; visible is 0, 1 or 2 as used across
     * this class.
     */
    private Map<String, Object> record(String uid, int visible) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("ecu_id", ecuId);
        map.put("visible", visible);
        return map;
    }

    /**
     * 重新从数据库读取: 本 ECU 上的 uid (visible 1, 橙色) 在前, 待写入的 uid (visible 2) 在后.
     */
    private void refreshList() {
        ecuIdText.setText(getString(R.string.idm_ecu_id) + ecuId);
        // uidRows becomes a new list, so the adapter is rebuilt below instead of notified, and old
        // row checked states are dropped with it.
        uidRows = uidStore.queryRecords(ecuId, "display");
        checkAll.setChecked(false);
        uidAdapter = new UidEditAdapter(this, uidRows, R.layout.uidedit_row, null, null);
        uidList.setAdapter(uidAdapter);
    }

    private void loadUids() {
        // The dialog is shown on the UI thread before the worker starts; handler case 0 dismisses
        // it.
        showLoading(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // EcuClient calls run off the UI thread; results pass back through fields and the
                // handler, not return values.
                EcuClient client = new EcuClient();
                // 先读取 ECU 设置, 显示和保存的是应答的 ECU 的 id
                client.loadSettings();
                ecuUids = client.getUidList();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void writeUids() {
        // Read here on the UI thread; the worker only gets this final list.
        final List<String> uids = uidAdapter.getAllUidList();
        // 每个 uid 12 位, 且不能是以 2 开头的 ECU id
        if (!EcuDeviceInfo.isAllChunksValid(uidAdapter.getAllUidString())) {
            // When any uid fails the check, nothing is sent and no loading dialog opens.
            showErrorDialog(this, R.string.idm_invalid_uid);
            return;
        }
        showLoading(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                writeOk = client.setUidList(uids);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void addUid() {
        final EditText input = new EditText(this);
        // Number input brings up a numeric keyboard; the click handler still checks length and
        // digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.idm_input_uid);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.idm_add);
        builder.setCancelable(false);
        builder.setView(input);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = input.getText().toString();
                // Same three checks as IDScanActivity.dealDecode; for example an 11-digit entry
                // shows the error dialog and nothing is stored.
                if (uid.length() != 12 || !uidStore.isNumeric(uid) || !EcuDeviceInfo.isAllChunksValid(uid)) {
                    showErrorDialog(IDmanagementActivity.this, R.string.idm_invalid_uid);
                    return;
                }
                List<Map<String, Object>> records = new ArrayList<>();
                // Manual entries get visible 2: stored as waiting to be written, not yet on the
                // ECU.
                records.add(record(uid, 2));
                // isUidInsertable decides duplicates; a rejected uid is reported as used and not
                // saved.
                if (uidStore.isUidInsertable(records)) {
                    uidStore.saveRecords(records);
                    refreshList();
                } else {
                    Toast.makeText(IDmanagementActivity.this, uid + getString(R.string.uid_used), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.create().show();
    }

    private void deleteUids() {
        List<Map<String, Object>> records = new ArrayList<>();
        // Rows are matched to checked states by index, which holds because uidRows and the adapter
        // come from the same refreshList call.
        for (int i = 0; i < uidRows.size(); i++) {
            if (uidAdapter.getCheckedStates().get(i)) {
                // Nothing is sent to the ECU here; the uid is saved with visible 0 and a later
                // sync writes the list without it.
                records.add(record(uidRows.get(i).get("uid").toString(), 0));
            }
        }
        if (records.isEmpty()) {
            Toast.makeText(this, R.string.no_selected_id_over, Toast.LENGTH_SHORT).show();
            return;
        }
        uidStore.saveRecords(records);
        refreshList();
    }

    /**
     * UidEditAdapter 中某行被改成新的 12 位 uid 时调用: 隐藏错误的 uid, 以正确的 uid 代替.
     */
    public void updateUid(int position, String uid) {
        // Reads the old uid from the row before refreshList replaces uidRows, then reloads so the
        // new uid appears.
        uidStore.markUidHidden(ecuId, uidRows.get(position).get("uid").toString(), uid);
        refreshList();
    }

    /**
     * setChecked does not fire the box's OnClickListener, so this updates only the box and leaves
     * row states as they are.
     */
    public void setSelectAll(Boolean selected) {
        checkAll.setChecked(selected);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_uid) {
            loadUids();
        } else if (v.getId() == R.id.btn_add_uids) {
            addUid();
        } else if (v.getId() == R.id.btn_delete) {
            deleteUids();
        } else if (v.getId() == R.id.btn_sync) {
            writeUids();
        } else if (v.getId() == R.id.btn_scan) {
            // Request codes 1 and 2 are not checked on return: onActivityResult refreshes for any
            // result.
            openActivityForResult(IDScanActivity.class, null, 1);
        } else if (v.getId() == R.id.btn_history) {
            openActivityForResult(UidHistoryActivity.class, null, 2);
        } else if (v.getId() == R.id.btn_diy) {
            // 自助注册入口
            openActivityWithFlag(DiyScanActivity.class);
        } else if (v.getId() == R.id.checkall) {
            // By the time onClick runs the box has already toggled, so its new state is copied to
            // every row.
            for (int i = 0; i < uidRows.size(); i++) {
                uidAdapter.getCheckedStates().put(i, checkAll.isChecked());
            }
            uidAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描和历史记录页面已把 uid 存入数据库 (visible 2)
        refreshList();
    }

    /**
     * 从设置页进入时直接返回; 从账户页面进入时任务栈已清空, 回到主页面的设置页.
     */
    private void goBack() {
        if (activityFlag == 1) {
            finish();
        } else {
            // fragment_flag 2 selects the settings page in MainActivity, the same value MenuTable
            // uses.
            openActivityWithExtra(MainActivity.class, "fragment_flag", 2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so the system does not simply finish the activity; goBack
        // decides where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_management);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.idm_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // A missing extra defaults to 1, so an unmarked start behaves like coming from the
        // settings page.
        activityFlag = getIntent().getIntExtra("activity_flag", 1);

        ecuIdText = findViewById(R.id.textview_ecuid);
        checkAll = findViewById(R.id.checkall);
        uidList = findViewById(R.id.listview_id);
        uidStore = new EcuIdStore(this);
        // One listener serves all eight views; onClick tells them apart by id.
        int[] buttons = {R.id.btn_get_uid, R.id.btn_add_uids, R.id.btn_delete, R.id.btn_sync,
                R.id.btn_scan, R.id.btn_history, R.id.btn_diy, R.id.checkall};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        try {
            // The id cached from the last successful read is shown at once, before the ECU
            // answers.
            ecuId = storage.readFile(this, "ecuid.conf");
        } catch (IOException e) {
            ecuId = "";
        }
        // refreshList shows the stored rows immediately; loadUids then replaces them when the ECU
        // answers.
        refreshList();
        loadUids();
    }
}
