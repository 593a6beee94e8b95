/*
 * Lays out every panel channel of the current ECU in one column. A background thread starts from
 * the layout kept earlier, or builds one row per channel of each visible inverter, and the handler
 * puts the result into the list the adapter shows. Rows are dragged through the ItemTouchHelper,
 * which the adapter starts through onStartDrag. Preview groups the rows by inverter into cells for
 * GroupViewPreviewActivity. Next copies the rows into the static store, tags them with the ECU id,
 * and returns to the registration page, which reads the store through getSavedInverters.
 */
package com.elbetia.ecu_r.EmaAccount.DiyAddGroupView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.DividerItemDecoration;
import com.elbetia.ecu_r.EmaAccount.DiyUserInfo.DiyUserSubmitActivity;
import com.elbetia.ecu_r.EmaAccount.GroupViewPreview.GroupViewPreviewActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.InputValidator;
import com.elbetia.ecu_r.util.touch.DragStartListener;
import com.elbetia.ecu_r.util.touch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DIY panel layout: every channel of the scanned ECU's inverters in one column, top to bottom.
 * The list is kept for DiyUserSubmitActivity, per ECU id, whenever it changes.
 */
public class DiyAddGroupViewActivity extends BaseActivity implements DragStartListener {
    // 面板布局，提交时读取
    private static List<YNAInverterInfo> savedInverters = new ArrayList<>();
    /**
     * The ECU the kept layout belongs to; getSavedInverters compares it with the current ECU id,
     * so a layout made for one ECU is never offered for another.
     */
    private static String savedEcuId = "";

    private TextView ecuIdView;
    private Button previewButton, nextButton;
    private RecyclerView recyclerView;
    private InverterListAdapter inverterAdapter;
    private ItemTouchHelper itemTouchHelper;
    private EcuIdStore ecuIdStore;
    private List<YNAInverterInfo> inverters = new ArrayList<>();
    private String ecuDevId;

    /** The layout kept for the ECU now being registered; empty if none was made for it. */
    public static List<YNAInverterInfo> getSavedInverters() {
        // On a mismatch a new empty list is returned, so the caller starts a fresh layout and the
        // kept one stays untouched.
        if (!savedEcuId.equals(ComApplication.getEcuId())) {
            return new ArrayList<>();
        }
        // This is the static list itself, not a copy, so a caller that adds to or removes from it
        // changes the kept layout.
        return savedInverters;
    }

    public void saveInverters(List<YNAInverterInfo> items) {
        // Only the list is copied; the row objects are shared. Later moves or deletions in this
        // page's list do not reach the kept layout until Next saves again.
        savedInverters = new ArrayList<>(items);
        savedEcuId = ecuDevId;
    }

    /**
     * Starts from the kept layout; without one, every visible UID of the ECU gets one row per
     * channel (as AddGroupViewActivity adds them), in UID order.
     */
    private List<YNAInverterInfo> loadData() {
        List<YNAInverterInfo> loaded = new ArrayList<>();
        // The kept rows go into a new list so the adapter's list and the static one stay separate
        // objects.
        if (!getSavedInverters().isEmpty()) {
            loaded.addAll(getSavedInverters());
            return loaded;
        }
        // Row numbers run across all inverters: a UID with 2 channels followed by one with 4 gets
        // rows 0–1 and then 2–5. X is always 0 for the single column.
        int yposition = 0;
        for (Map<String, Object> record : ecuIdStore.queryRecords(ecuDevId, "display")) {
            // The value must be the string "1"; a missing value also fails equals, so that record
            // is skipped.
            if ("1".equals(record.get("visible"))) {
                String uid = record.get("uid").toString();
                // With a count of 4 the loop adds channels "1" to "4"; a count of 0 or less adds
                // no rows for that UID.
                int channelCount = InputValidator.getCompatibleCode(uid);
                for (int channel = 1; channel < channelCount + 1; channel++) {
                    YNAInverterInfo inverterInfo = new YNAInverterInfo();
                    inverterInfo.setInverterdevid(uid);
                    inverterInfo.setXposition(0);
                    inverterInfo.setYposition(yposition);
                    inverterInfo.setVertical(0);
                    inverterInfo.setChannel(String.valueOf(channel));
                    loaded.add(inverterInfo);
                    yposition++;
                }
            }
        }
        return loaded;
    }

    /**
     * The handler is created while the activity is being built, so it uses that thread's looper,
     * and handleMessage may touch the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismissLoading();
                // The list is refilled in place because the adapter holds this same list object.
                inverters.clear();
                inverters.addAll((List<YNAInverterInfo>) msg.obj);
                inverterAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One preview cell per inverter, in layout order, with as many panels as it has rows here.
     * Layout only: no power values (model "01", type "00").
     */
    private ArrayList<HashMap<String, String>> buildPreviewData() {
        // Cells follow the order of first appearance: rows A1, A2, B1, A3 give cell A with
        // panelNum 3, then cell B with panelNum 1.
        ArrayList<HashMap<String, String>> previewData = new ArrayList<>();
        Map<String, HashMap<String, String>> cells = new HashMap<>();
        for (YNAInverterInfo inverterInfo : inverters) {
            HashMap<String, String> cell = cells.get(inverterInfo.getInverterdevid());
            if (cell == null) {
                cell = new HashMap<>();
                cell.put("inverter_id", inverterInfo.getInverterdevid());
                cell.put("panelNum", "0");
                cell.put("ecu_model", "01");
                cell.put("inverter_type", "00");
                cells.put(inverterInfo.getInverterdevid(), cell);
                previewData.add(cell);
            }
            // Each row adds one panel to its inverter's cell. The count is stored as a string, so
            // it is parsed and written back.
            cell.put("panelNum", String.valueOf(Integer.valueOf(cell.get("panelNum")) + 1));
        }
        return previewData;
    }

    private void initViews() {
        ecuIdView = findViewTyped(R.id.tv_ecuid);
        recyclerView = findViewTyped(R.id.recyclerView);
        previewButton = findViewTyped(R.id.btn_preview);
        nextButton = findViewTyped(R.id.btn_save);
        ecuIdStore = new EcuIdStore(this);
        ecuDevId = ComApplication.getEcuId();
        ecuIdView.setText(ecuDevId);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.lighter_grey), 2));
        // The adapter gets the same list object that the handler refills, Preview reads and Next
        // saves.
        inverterAdapter = new InverterListAdapter(this, inverters, this);
        recyclerView.setAdapter(inverterAdapter);
        // The delete and orientation buttons only work with a listener set
        inverterAdapter.setOnItemClickListener(new InverterListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {}
        });
        // Drags start from onStartDrag, which the adapter calls through the listener passed to it
        // above.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(inverterAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("inverterData", buildPreviewData());
                openActivityWithBundle(GroupViewPreviewActivity.class, bundle);
            }
        });
        // Keeps the layout and goes back to the registration page, closing the form if it is open
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is kept when there are no rows, so the registration page never receives
                // an empty layout from here.
                if (inverters.isEmpty()) {
                    showErrorDialog(DiyAddGroupViewActivity.this, R.string.sp_set_no_inverter);
                } else {
                    saveInverters(inverters);
                    // With CLEAR_TOP and SINGLE_TOP, an existing registration page is reused and
                    // the activities above it are closed, so it shows again and reloads in
                    // onResume.
                    startActivity(new Intent(DiyAddGroupViewActivity.this, DiyUserSubmitActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                }
            }
        });

        // loadData reads the store off the main thread. Its result comes back as message 0, which
        // clears the loading view.
        showLoading(this);
        new Thread(new Runnable() {
            // The message is obtained when the Runnable is built on the main thread, before the
            // worker starts.
            Message message = handler.obtainMessage();
            @Override
            public void run() {
                message.obj = loadData();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the row the adapter chose to the touch helper, which then moves it as the finger
        // moves.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_add_group_view);
        initToolbar(R.string.diy_title_layout);
        applyStatusBarColor(R.color.main_status_bar);
        initViews();
    }
}
