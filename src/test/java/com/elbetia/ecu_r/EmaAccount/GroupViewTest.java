package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.clickDialogButton;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.GroupView.AddGroupViewActivity;
import com.elbetia.ecu_r.EmaAccount.GroupView.GroupItemAdapter;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.touch.ItemTouchCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 46: a group view of the ECU's inverters laid out in columns, reordered by dragging, saved and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupViewTest {

    private final DaoManager daos = DaoManager.getInstance();

    @Before
    public void ecuOfAUserSelected() {
        AccountScreens.clearAccountTables();
        YNAUserInfo user = new YNAUserInfo();
        user.setUsername("alice");
        ComApplication.setCurrentUserId(daos.getUserInfoDao().save(user));
        YNAEcuInfo ecu = new YNAEcuInfo();
        ecu.setEcudevid("216000000001");
        ecu.setTimezone("500/Africa/Abidjan");
        ecu.setUserInfoId(ComApplication.getCurrentUserId());
        ComApplication.setEcuInfoId(daos.getEcuInfoDao().save(ecu));
        ComApplication.setEditMode("editable");
        // two new-type inverters (two channels each) that ID management put on this ECU
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String uid : new String[]{"602000000001", "602000000002"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("uid", uid);
            row.put("ecu_id", "216000000001");
            row.put("visible", 1);
            rows.add(row);
        }
        new EcuIdStore(RuntimeEnvironment.getApplication()).saveRecords(rows);
    }

    @After
    public void clear() {
        AccountScreens.clearAccountTables();
    }

    private AddGroupViewActivity openGroup(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGroupViewActivity.class).putExtra("groupName", name);
        final AddGroupViewActivity screen = Robolectric.buildActivity(AddGroupViewActivity.class, intent).setup().get();
        waitFor(() -> "216000000001".equals(((TextView) screen.findViewById(R.id.nameValue)).getText().toString()));
        return screen;
    }

    /** Opens the inverter dialog, ticks "select all" and confirms. */
    private static void addAllInverters(AddGroupViewActivity screen) {
        screen.findViewById(R.id.play_add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.select_checkbox).performClick();
        dialog.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<YNAInverterInfo> invertersOf(Long groupId) {
        return daos.getInverterInfoDao().queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(groupId));
    }

    @Test
    public void layOutSaveReopenAndDeleteAGroup() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        addAllInverters(screen);
        RecyclerView column = screen.findViewById(R.id.recycler_view);
        assertEquals(4, column.getAdapter().getItemCount());

        // drag the first panel to the bottom of the column
        column.measure(0, 0);
        column.layout(0, 0, 1000, 2000);
        new ItemTouchCallback((GroupItemAdapter) column.getAdapter()).onMove(column,
                column.findViewHolderForAdapterPosition(0), column.findViewHolderForAdapterPosition(3));

        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(screen.isFinishing());
        YNAGroupviewInfo group = daos.getGroupviewInfoDao().queryWhere("WHERE NAME = ?", "Roof").get(0);
        assertEquals(ComApplication.getEcuInfoId(), group.getEcuInfoId());
        assertEquals(1, group.getRownum());  // columns
        assertEquals(4, group.getLinenum()); // panels in the tallest column
        List<YNAInverterInfo> panels = invertersOf(group.getGroupviewid());
        assertEquals(4, panels.size());
        for (YNAInverterInfo panel : panels) {
            if (panel.getYposition() == 0) {
                assertEquals("602000000002-2", panel.getInverterdevid() + "-" + panel.getChannel());
            }
            if (panel.getYposition() == 3) {
                assertEquals("602000000001-1", panel.getInverterdevid() + "-" + panel.getChannel());
            }
        }

        // reopen it from the ECU screen's list and delete it with its panels
        ComApplication.setGroupviewId(group.getGroupviewid());
        screen = openGroup("Roof");
        assertEquals("Roof", ((EditText) screen.findViewById(R.id.name_edit)).getText().toString());
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        screen.findViewById(R.id.delete_button).performClick();
        assertEquals(screen.getString(R.string.sp_set_confirm_delete_group), dialogMessage());
        clickDialogButton(R.id.positive);
        assertEquals(0, daos.getGroupviewInfoDao().findAll().size());
        assertEquals(0, invertersOf(group.getGroupviewid()).size());
    }

    @Test
    public void aGroupNeedsANameOfItsOwnAndInverters() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.sp_set_write_name), dialogMessage());

        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.sp_set_no_inverter), dialogMessage());

        YNAGroupviewInfo existing = new YNAGroupviewInfo();
        existing.setName("Roof");
        daos.getGroupviewInfoDao().save(existing);
        addAllInverters(screen);
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.sp_set_repeated_name), dialogMessage());
        assertEquals(1, daos.getGroupviewInfoDao().findAll().size());
    }

    @Test
    public void anInverterAlreadyInAGroupIsNotAddedAgain() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        addAllInverters(screen);
        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        screen.findViewById(R.id.save_button).performClick();

        screen = openGroup("");
        addAllInverters(screen);
        assertEquals(screen.getString(R.string.inverter_add_repeat), dialogMessage());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
