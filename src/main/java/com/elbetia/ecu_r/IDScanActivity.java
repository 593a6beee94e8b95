/*
 * Runs a camera barcode scanner that collects inverter uids one after another for the ECU id read
 * from ecuid.conf. Each decoded text is wrapped as a record for that ECU with visible 2. It is
 * checked for length, digits and chunk validity, then for insertability, and only a passing record
 * is saved and added to the on-screen list. Whatever the outcome, scanning restarts through
 * restartRunnable 1.5 seconds later, so each decode handles one code. removeRecord keeps the list
 * in step when the adapter deletes a row.
 */
package com.elbetia.ecu_r;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.EcuDeviceInfo;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.google.zxing.Result;
import com.google.zxing.client.android.BaseCaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描逆变器 uid: 新扫描的在最前面, 存入数据库 (visible 2), 返回后由 ID 管理页面显示.
 */
public class IDScanActivity extends BaseCaptureActivity {
    private AutoScannerView scannerView;
    private SurfaceView previewView;
    private ListView scanList;
    private ScanResultAdapter scanAdapter;
    private List<Map<String, Object>> scanRows = new ArrayList<>();
    private EcuIdStore uidStore;
    /**
     * Fallback ECU id, set again in initViews when ecuid.conf cannot be read.
     */
    private String ecuId = "000000000000";
    /**
     * Bound to the looper of the thread that builds the activity, so restartRunnable runs on the
     * UI thread.
     */
    private Handler handler = new Handler();

    Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            reScan();
        }
    };

    private void initViews() {
        previewView = findViewById(R.id.preview_view);
        scannerView = findViewById(R.id.autoscanner_view);
        scanList = findViewById(R.id.id_scan);
        uidStore = new EcuIdStore(this);
        try {
            // IDmanagementActivity writes this file after a successful ECU read; every scan here
            // is stored under that id.
            ecuId = new StorageHelper().readFile(this, "ecuid.conf");
        } catch (IOException e) {
            ecuId = "000000000000";
        }
        // ScanResultAdapter is given scanRows itself; dealDecode and removeRecord change that same
        // list and then call notifyDataSetChanged.
        scanAdapter = new ScanResultAdapter(this, scanRows);
        scanList.setAdapter(scanAdapter);
    }

    @Override
    public void dealDecode(Result result, Bitmap barcode, float scaleFactor) {
        playBeepSoundAndVibrate(false, true);
        String uid = result.getText();
        // The record is built before validation because isUidInsertable and saveRecords both take
        // a list of records.
        List<Map<String, Object>> records = new ArrayList<>();
        Map<String, Object> record = new HashMap<>();
        record.put("uid", uid);
        record.put("ecu_id", ecuId);
        record.put("visible", 2);
        records.add(record);
        // Example: a 10-digit scan fails the length test and only shows the invalid-uid toast;
        // nothing is saved or listed.
        if (uid.length() != 12 || !uidStore.isNumeric(uid) || !EcuDeviceInfo.isAllChunksValid(uid)) {
            Toast.makeText(this, R.string.idm_invalid_uid, Toast.LENGTH_SHORT).show();
        } else if (!uidStore.isUidInsertable(records)) {
            Toast.makeText(this, uid + getString(R.string.uid_used), Toast.LENGTH_SHORT).show();
        } else {
            // Saved before it is shown, so a row appears in the list only after saveRecords has
            // been called for it.
            uidStore.saveRecords(records);
            scanRows.add(0, record);
            scanAdapter.notifyDataSetChanged();
        }
        // 1.5 秒后继续扫描下一个
        handler.postDelayed(restartRunnable, 1500);
    }

    /**
     * ScanResultAdapter 删除一行后调用 (该 uid 已在数据库中标为 visible 0).
     */
    public void removeRecord(int position) {
        // position is the adapter's row index, which matches scanRows because the adapter is built
        // on that list.
        scanRows.remove(position);
        scanAdapter.notifyDataSetChanged();
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Until initViews has set previewView, the view is looked up directly so the surface is
        // found even before then.
        if (previewView == null) {
            return findViewById(R.id.preview_view);
        }
        return previewView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.idm_scan_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews must follow setContentView, since its findViewById calls need the inflated
        // layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, passing the base class's cameraManager and
        // the scanning hint to the overlay.
        scannerView.setup(cameraManager, getResources().getString(R.string.scanning_notes));
    }
}
