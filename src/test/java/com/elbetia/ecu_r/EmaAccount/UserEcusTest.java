/*
 * Attaches ECUs to a selected user through the add-ECU screen, whose spinner lists the ECU ids
 * written to the local UID store, and then edits and deletes them on the ECU screen. Setup saves
 * one user, makes it the application's current user and sets the edit mode, all static state that
 * the screens read. Saved time zones hold a code before the area and zone, while the screens show
 * only area/zone, so the tests check both forms. Each test also checks how the add screen refuses
 * an invalid id or a second attach of the same ECU.
 */
package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.clickDialogButton;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogViewWithTag;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.ECU.ECUEditActivity;
import com.elbetia.ecu_r.EmaAccount.User.AddECUActivity;
import com.elbetia.ecu_r.EmaAccount.User.UserDetailActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ECUs from the local UID table attached to a user, their time zone edited, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserEcusTest {

    private final DaoManager daos = DaoManager.getInstance();

    @Before
    public void userSelected() {
        AccountScreens.clearAccountTables();
        YNAUserInfo user = new YNAUserInfo();
        user.setUsername("alice");
        // save returns the new row id. Making it the current user ties every attached ECU to it,
        // and ecusOfUser queries by this id.
        ComApplication.setCurrentUserId(daos.getUserInfoDao().save(user));
        ComApplication.setEditMode("editable");
    }

    @After
    public void clear() {
        AccountScreens.clearAccountTables();
    }

    /** UIDs the ID management screen left in the local table, under their ECU ids. */
    private static void uidTable(String... uidAndEcu) {
        // The arguments are read in pairs, a uid then its ECU id, so ("802000000001",
        // "216000000001") gives one row. An odd count fails when it reads uidAndEcu[i + 1].
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < uidAndEcu.length; i += 2) {
            Map<String, Object> row = new HashMap<>();
            row.put("uid", uidAndEcu[i]);
            row.put("ecu_id", uidAndEcu[i + 1]);
            row.put("visible", 1);
            rows.add(row);
        }
        // The rows are written to the store that the add-ECU screen loads its spinner from.
        new EcuIdStore(RuntimeEnvironment.getApplication()).saveRecords(rows);
    }

    private AddECUActivity openAddEcu(final int ecuPosition) throws Exception {
        final AddECUActivity screen = Robolectric.buildActivity(AddECUActivity.class).setup().get();
        final Spinner ecus = screen.findViewById(R.id.spinner);
        // Both the spinner entries and the default zone load after setup returns. The wait ends
        // only when the position exists and the zone is shown, so setSelection never goes out of
        // range.
        waitFor(() -> ecus.getCount() > ecuPosition && "Africa/Abidjan".equals(((TextView) screen.findViewById(R.id.tv_timezones)).getText().toString()));
        ecus.setSelection(ecuPosition);
        return screen;
    }

    private List<YNAEcuInfo> ecusOfUser() {
        // The current user id is bound as a string to the foreign key column.
        return daos.getEcuInfoDao().queryWhere("WHERE USER_INFO_ID = ?", String.valueOf(ComApplication.getCurrentUserId()));
    }

    @Test
    public void attachAnEcuChangeItsTimeZoneAndDeleteIt() throws Exception {
        uidTable("802000000001", "216000000001");
        AddECUActivity add = openAddEcu(0);
        add.findViewById(R.id.add_ecu_confirm_btn).performClick();
        // A finishing screen shows the attach succeeded and the screen closed itself.
        assertTrue(add.isFinishing());
        YNAEcuInfo ecu = ecusOfUser().get(0);
        assertEquals("216000000001", ecu.getEcudevid());
        // The new ECU gets the default zone, stored with its code prefix even though the screen
        // showed only area/zone.
        assertEquals("500/Africa/Abidjan", ecu.getTimezone());

        // the user's detail lists it; its row opens the ECU screen
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        ListView list = detail.findViewById(R.id.list_ecuids);
        assertEquals(1, list.getCount());
        // Clicking row 0 with a null view runs the list's item listener, which stores the ECU's id
        // as the application-wide ECU id. The ECU screen built next opens that ECU.
        list.performItemClick(null, 0, 0);
        assertEquals(ecu.getId(), ComApplication.getEcuInfoId());

        final ECUEditActivity edit = Robolectric.buildActivity(ECUEditActivity.class).setup().get();
        final TextView zone = edit.findViewById(R.id.ecu_detail_timezone_txt);
        waitFor(() -> "Africa/Abidjan".equals(zone.getText().toString()));
        assertEquals("216000000001", ((TextView) edit.findViewById(R.id.et_ecuid_message)).getText().toString());
        zone.performClick();
        ((NumberPicker) dialogViewWithTag("options1")).setValue(2); // Europe
        ((NumberPicker) dialogViewWithTag("options2")).setValue(1); // its second zone
        dialogViewWithTag("btnSubmit").performClick();
        // Area Europe with zone index 1 gives Europe/Paris on screen.
        assertEquals("Europe/Paris", zone.getText().toString());
        edit.findViewById(R.id.save_ecu_setting).performClick();
        // Saving rewrites the stored string with the new zone and its own code prefix.
        assertEquals("601/Europe/Paris", daos.getEcuInfoDao().findByKey(ecu.getId()).getTimezone());

        final ECUEditActivity again = Robolectric.buildActivity(ECUEditActivity.class).setup().get();
        again.findViewById(R.id.bt_registermessage).performClick();
        // Delete first asks for confirmation, and only the positive button removes the row, after
        // which findByKey returns null.
        assertEquals(again.getString(R.string.delete_ecu_alert), dialogMessage());
        clickDialogButton(R.id.positive);
        assertTrue(again.isFinishing());
        assertNull(daos.getEcuInfoDao().findByKey(ecu.getId()));
    }

    @Test
    public void anAreaWithoutZonesIsPickedAsItsOwnZone() throws Exception {
        uidTable("802000000001", "216000000001");
        AddECUActivity add = openAddEcu(0);
        TextView zone = add.findViewById(R.id.tv_timezones);
        zone.performClick();
        ((NumberPicker) dialogViewWithTag("options1")).setValue(3); // UTC, which has no zones
        dialogViewWithTag("btnSubmit").performClick();
        // An area with no zones is repeated as its own zone, so UTC/UTC is shown and UTC/UTC/UTC
        // is stored, with the area name also filling the code slot.
        assertEquals("UTC/UTC", zone.getText().toString());
        add.findViewById(R.id.add_ecu_confirm_btn).performClick();
        YNAEcuInfo ecu = ecusOfUser().get(0);
        assertEquals("UTC/UTC/UTC", ecu.getTimezone());

        // There is no list click in this test, so the ECU id is set directly before the ECU screen
        // opens.
        ComApplication.setEcuInfoId(ecu.getId());
        final ECUEditActivity edit = Robolectric.buildActivity(ECUEditActivity.class).setup().get();
        final TextView shown = edit.findViewById(R.id.ecu_detail_timezone_txt);
        waitFor(() -> "UTC/UTC".equals(shown.getText().toString()));
        shown.performClick();
        ((NumberPicker) dialogViewWithTag("options1")).setValue(3);
        dialogViewWithTag("btnSubmit").performClick();
        assertEquals("UTC/UTC", shown.getText().toString());
        edit.findViewById(R.id.save_ecu_setting).performClick();
        // Picking UTC again and saving stores the same three-part string, so the edit path builds
        // it the same way as the add path.
        assertEquals("UTC/UTC/UTC", daos.getEcuInfoDao().findByKey(ecu.getId()).getTimezone());
    }

    @Test
    public void anEcuIsAttachedOnlyOnceAndOnlyWithAValidId() throws Exception {
        // The spinner lists the twelve-zero entry at position 0, so position 1 is the valid ECU.
        uidTable("802000000001", "216000000001", "802000000009", "000000000000");
        AddECUActivity add = openAddEcu(1);
        add.findViewById(R.id.add_ecu_confirm_btn).performClick();
        // The first attach of the valid ECU succeeds and adds one row.
        assertEquals(1, ecusOfUser().size());

        // UIDs that belong to no ECU sit under twelve zeros, which is listed but is no ECU id
        add = openAddEcu(0);
        add.findViewById(R.id.add_ecu_confirm_btn).performClick();
        assertEquals(add.getString(R.string.invalid_ecu), dialogMessage());

        add = openAddEcu(1);
        add.findViewById(R.id.add_ecu_confirm_btn).performClick();
        // Attaching the same ECU again is refused with a dialog, and the screen stays open without
        // adding a row.
        assertEquals(add.getString(R.string.ecu_exists), dialogMessage());
        assertFalse(add.isFinishing());
        assertEquals(1, ecusOfUser().size());
    }
}
