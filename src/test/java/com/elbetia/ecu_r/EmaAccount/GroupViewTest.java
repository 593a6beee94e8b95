/*
 * Exercises the group-view editor on greenDAO tables: each test starts from empty account tables
 * with one saved user and ECU selected through ComApplication, and two inverters stored for that
 * ECU in EcuIdStore. Helpers open the editor, add every listed inverter through its dialog, and
 * query panels by group. Tests lay out, drag, save, reopen and delete a group, check the save
 * refusals, check that an inverter is not put in two groups, check that editing or discarding one
 * group leaves the others intact, and check that the preview shows whole-number powers.
 */
package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.clickDialogButton;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.GroupView.AddGroupViewActivity;
import com.elbetia.ecu_r.EmaAccount.GroupView.GroupItemAdapter;
import com.elbetia.ecu_r.EmaAccount.GroupViewPreview.GroupViewPreviewActivity;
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

/** A group view of the ECU's inverters laid out in columns, reordered by dragging, saved and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupViewTest {

    /**
     * One DaoManager over tables that outlive each test, hence the clearing before and after.
     */
    private final DaoManager daos = DaoManager.getInstance();

    @Before
    public void ecuOfAUserSelected() {
        AccountScreens.clearAccountTables();
        YNAUserInfo user = new YNAUserInfo();
        user.setUsername("alice");
        // The id that save returns becomes the current user; the ECU and the panels written by
        // storedGroup are linked to it.
        ComApplication.setCurrentUserId(daos.getUserInfoDao().save(user));
        YNAEcuInfo ecu = new YNAEcuInfo();
        ecu.setEcudevid("216000000001");
        ecu.setTimezone("500/Africa/Abidjan");
        ecu.setUserInfoId(ComApplication.getCurrentUserId());
        // The saved ECU is the one the editor opens for: openGroup waits for its devid in the name
        // label.
        ComApplication.setEcuInfoId(daos.getEcuInfoDao().save(ecu));
        ComApplication.setEditMode("editable");
        // two new-type inverters (two channels each) that ID management put on this ECU
        List<Map<String, Object>> rows = new ArrayList<>();
        // Two inverters of two channels each, so select all adds 4 panel rows.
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

    /**
     * The groupName extra goes to the editor, which is ready once the ECU devid shows in its name
     * label.
     */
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
        // select_checkbox in the dialog ticks every listed inverter; confirm then adds their
        // channels to the column.
        dialog.findViewById(R.id.select_checkbox).performClick();
        dialog.findViewById(R.id.confirm_button).performClick();
        // Runs what the confirm posted to the main looper before the caller counts rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<YNAInverterInfo> invertersOf(Long groupId) {
        // Panels belong to a group through GROUPVIEW_INFO_ID; the id goes in as a string bind
        // argument.
        return daos.getInverterInfoDao().queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(groupId));
    }

    @Test
    public void layOutSaveReopenAndDeleteAGroup() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        addAllInverters(screen);
        RecyclerView column = screen.findViewById(R.id.recycler_view);
        // 2 inverters × 2 channels.
        assertEquals(4, column.getAdapter().getItemCount());

        // drag the first panel to the bottom of the column
        column.measure(0, 0);
        column.layout(0, 0, 1000, 2000);
        // onMove is called directly with the holders, as a drag from row 0 onto row 3 would call
        // it, without simulating touch events.
        new ItemTouchCallback((GroupItemAdapter) column.getAdapter()).onMove(column,
                column.findViewHolderForAdapterPosition(0), column.findViewHolderForAdapterPosition(3));

        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        screen.findViewById(R.id.save_button).performClick();
        // A successful save finishes the editor.
        assertTrue(screen.isFinishing());
        YNAGroupviewInfo group = daos.getGroupviewInfoDao().queryWhere("WHERE NAME = ?", "Roof").get(0);
        assertEquals(ComApplication.getEcuInfoId(), group.getEcuInfoId());
        assertEquals(1, group.getRownum());  // columns
        assertEquals(4, group.getLinenum()); // panels in the tallest column
        List<YNAInverterInfo> panels = invertersOf(group.getGroupviewid());
        assertEquals(4, panels.size());
        // Only positions 0 and 3 are checked: the bottom panel must be channel 1 of 602000000001
        // and the top one channel 2 of 602000000002.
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
        // Delete asks first; the positive button then removes the group and, as the next asserts
        // show, its panels.
        assertEquals(screen.getString(R.string.sp_set_confirm_delete_group), dialogMessage());
        clickDialogButton(R.id.positive);
        assertEquals(0, daos.getGroupviewInfoDao().findAll().size());
        assertEquals(0, invertersOf(group.getGroupviewid()).size());
    }

    @Test
    public void aGroupNeedsANameOfItsOwnAndInverters() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        screen.findViewById(R.id.save_button).performClick();
        // Refusals come one at a time: first an empty name, then a named group with no inverters.
        assertEquals(screen.getString(R.string.sp_set_write_name), dialogMessage());

        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.sp_set_no_inverter), dialogMessage());

        // A stored group named Roof, even with no ECU link, makes the new group's name a repeat.
        YNAGroupviewInfo existing = new YNAGroupviewInfo();
        existing.setName("Roof");
        daos.getGroupviewInfoDao().save(existing);
        addAllInverters(screen);
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(screen.getString(R.string.sp_set_repeated_name), dialogMessage());
        // Only the pre-stored group exists, so the refused save wrote nothing.
        assertEquals(1, daos.getGroupviewInfoDao().findAll().size());
    }

    @Test
    public void anInverterAlreadyInAGroupIsNotAddedAgain() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        addAllInverters(screen);
        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        screen.findViewById(R.id.save_button).performClick();

        // A second new group on the same ECU: both inverters already sit in Roof, so the dialog
        // refuses them and adds no rows.
        screen = openGroup("");
        addAllInverters(screen);
        assertEquals(screen.getString(R.string.inverter_add_repeat), dialogMessage());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theDraggedRowKeepsItsViewWhileMoving() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        addAllInverters(screen);
        RecyclerView column = screen.findViewById(R.id.recycler_view);
        column.measure(0, 0);
        column.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder dragged = column.findViewHolderForAdapterPosition(0);
        // The editor is told a drag started on this holder before it moves, as during a real drag.
        screen.onStartDrag(dragged);
        new ItemTouchCallback((GroupItemAdapter) column.getAdapter()).onMove(column, dragged, column.findViewHolderForAdapterPosition(1));
        column.measure(0, 0);
        column.layout(0, 0, 1000, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The same holder object now sits at position 1, and its position label reads 2, counted
        // from 1.
        assertSame(dragged, column.findViewHolderForAdapterPosition(1));
        assertEquals("2", ((TextView) dragged.itemView.findViewById(R.id.r_pos_text)).getText().toString());
    }

    @Test
    public void aClearedColumnFieldKeepsTheRowsColumn() throws Exception {
        AddGroupViewActivity screen = openGroup("");
        screen.findViewById(R.id.play_add_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.select_inverter_list);
        // Laid out so the dialog's list has child rows to edit and tick.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ((EditText) list.getChildAt(0).findViewById(R.id.row_edit)).setText("");
        ((CheckBox) list.getChildAt(0).findViewById(R.id.select_checkbox)).performClick();
        dialog.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first row's column field was emptied before ticking it; its inverter still goes in
        // with both channels, giving 2 rows.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void editingOrDeletingOneGroupLeavesTheOtherGroups() throws Exception {
        // "Roof" holds the first inverter; the second one goes into "Shed"
        Long roof = storedGroup("Roof", "602000000001");
        // Each stored group holds both channels of its inverter, 2 panels.
        Long shed = storedGroup("Shed", "602000000002");
        // Shed is renamed to Roof (an edited group may take a used name), then saved once more
        ComApplication.setGroupviewId(shed);
        AddGroupViewActivity screen = openGroup("Shed");
        ((EditText) screen.findViewById(R.id.name_edit)).setText("Roof");
        // The group id stays set to Shed, so the second open and save edit the renamed group once
        // more.
        screen.findViewById(R.id.save_button).performClick();
        screen = openGroup("Roof");
        screen.findViewById(R.id.save_button).performClick();
        // Both groups keep their own 2 panels: saving one neither moved nor dropped the other's.
        assertEquals(2, invertersOf(roof).size());
        assertEquals(2, invertersOf(shed).size());

        // a new group is discarded with Delete; the group opened before it stays
        screen = openGroup("");
        // With the shared group id still set to Shed, deleting this new group must not remove Shed
        // or its panels.
        screen.findViewById(R.id.delete_button).performClick();
        clickDialogButton(R.id.positive);
        assertEquals(2, daos.getGroupviewInfoDao().findAll().size());
        assertEquals(2, invertersOf(shed).size());
    }

    /**
     * Writes a group straight to the tables, one column of two lines, with the inverter's channels
     * 1 and 2 at y positions 0 and 1; the new id goes both into the foreign key and into the
     * groupviewid field.
     */
    private Long storedGroup(String name, String uid) {
        YNAGroupviewInfo group = new YNAGroupviewInfo();
        group.setName(name);
        group.setEcudevid("216000000001");
        group.setEcuInfoId(ComApplication.getEcuInfoId());
        group.setRownum(1);
        group.setLinenum(2);
        Long id = daos.getGroupviewInfoDao().save(group);
        List<YNAInverterInfo> panels = new ArrayList<>();
        for (int channel = 1; channel <= 2; channel++) {
            YNAInverterInfo panel = new YNAInverterInfo();
            panel.setInverterdevid(uid);
            panel.setChannel(String.valueOf(channel));
            panel.setYposition(channel - 1);
            panel.setVertical(0);
            panel.setUserid(ComApplication.getCurrentUserId());
            panel.setEcuid(ComApplication.getEcuInfoId());
            panel.setGroupviewInfoId(id);
            panel.setGroupviewid(id.intValue());
            panels.add(panel);
        }
        daos.getInverterInfoDao().saveAll(panels);
        return id;
    }

    @Test
    public void thePreviewShowsWholeNumberPowers() throws Exception {
        ArrayList<HashMap<String, String>> cells = new ArrayList<>();
        cells.add(previewCell("602000000001", "2", "01"));
        cells.add(previewCell("802000000001", "1", "03"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupViewPreviewActivity.class).putExtra("inverterData", cells);
        GroupViewPreviewActivity preview = Robolectric.buildActivity(GroupViewPreviewActivity.class, intent).setup().get();
        RecyclerView grid = preview.findViewById(R.id.inverterDataRecycler);
        // Laid out so holders exist for both cells.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Powers given as "250" show as 250 with no decimal part; the first cell is read from
        // powerValue1 and the second from powerValue.
        assertEquals("250", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.powerValue1)).getText().toString());
        assertEquals("250", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.powerValue)).getText().toString());
    }

    /** An ECU model 02 cell with its panels producing a whole number of watts. */
    private static HashMap<String, String> previewCell(String uid, String panels, String machineCode) {
        HashMap<String, String> cell = new HashMap<>();
        cell.put("inverter_id", uid);
        cell.put("panelNum", panels);
        cell.put("ecu_model", "02");
        cell.put("machine_code", machineCode);
        cell.put("equipment_status", "1");
        cell.put("pv1_status", "0");
        cell.put("pv2_status", "0");
        cell.put("power_1", "250");
        cell.put("power_2", "250");
        return cell;
    }
}
