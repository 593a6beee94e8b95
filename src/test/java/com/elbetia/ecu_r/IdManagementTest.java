/*
 * Robolectric tests for the screen that edits the ECU's inverter UID list. Each test opens
 * IDmanagementActivity with an "activity_flag" extra and waits for the six UIDs the ecu fixture
 * reports. It then drives the add dialog, the row check boxes, the row fields and the buttons.
 * Results are checked in three places: the list adapter, the fixture's inverters after a sync, and
 * the records EcuIdStore keeps per ECU id. The screen also writes the ECU id it reads into
 * ecuid.conf, and IdScanTest relies on that file.
 */
package com.elbetia.ecu_r;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.EmaAccount.DiyScan.DiyScanActivity;
import com.elbetia.standin.EcuStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ECU's inverter UID list (read, add, edit, delete, write back) and ecuid.conf. */
@RunWith(RobolectricTestRunner.class)
public class IdManagementTest extends EcuScreenTest {

    /**
     * Runs before every test, so each screen starts with the client settings loaded by EcuClient.
     */
    @Before
    public void loadSettings() {
        new EcuClient().loadSettings();
    }

    /**
     * Returns only once the list holds six rows, the count the fixture reports, so callers never
     * read rows mid-load. Flag 1 is the entry whose back key just finishes the screen; flag 3 is
     * the one whose back key goes to MainActivity.
     */
    private IDmanagementActivity open(int flag) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDmanagementActivity.class)
                .putExtra("activity_flag", flag);
        final IDmanagementActivity screen = Robolectric.buildActivity(IDmanagementActivity.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.listview_id);
        waitFor(() -> list.getAdapter().getCount() == 6);
        return screen;
    }

    /**
     * The dialog is found as the latest one shown, so nothing else may open a dialog between the
     * click and the lookup. The UID goes into the first child of the dialog's custom frame before
     * the positive button is pressed.
     */
    private static void addUid(IDmanagementActivity screen, String uid) {
        screen.findViewById(R.id.btn_add_uids).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(uid);
        dialog.findViewById(R.id.positive).performClick();
    }

    private static EditText uidField(ListView list, int position) {
        // Builds a fresh row view with no convert view on each call, so the field returned holds
        // the adapter's data for that position, not a recycled on-screen view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.uid_edittext);
    }

    @Test
    public void readsEditsAndWritesTheEcuUidList() throws Exception {
        // The app-wide ECU id is set to a different ECU first. The asserts below expect the screen
        // to replace it with the id the ECU reports and to store that id in ecuid.conf.
        ComApplication.setEcuId("216000022222");   // what a DIY scan of another ECU leaves
        IDmanagementActivity screen = open(1);
        ListView list = screen.findViewById(R.id.listview_id);
        assertEquals("806000012341", uidField(list, 0).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.textview_ecuid)).getText().toString().endsWith("216000012345"));
        assertEquals("216000012345", new StorageHelper().readFile(screen, "ecuid.conf"));

        // Adding one UID grows the list from 6 to 7 rows before anything is sent.
        addUid(screen, "806000099999");
        assertEquals(7, list.getAdapter().getCount());
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).performClick();
        // Row 0, 806000012341, is checked and deleted, so the row that was second moves up to row
        // 0.
        screen.findViewById(R.id.btn_delete).performClick();
        EditText second = uidField(list, 0);   // 806000012342
        // The field is cleared, then retyped as 806000012399. The count stays 6 because an edit
        // replaces a row rather than adding one.
        second.setText("");
        second.setText("806000012399");
        assertEquals(6, list.getAdapter().getCount());

        // Traced from the six starting UIDs 12341 to 12346: 12341 is deleted, 12342 becomes 12399,
        // and 99999 is new. The ECU is therefore expected to hold the four untouched UIDs first,
        // then the edited one, then the added one.
        screen.findViewById(R.id.btn_sync).performClick();
        waitForToast(R.string.set_success);
        StringBuilder onEcu = new StringBuilder();
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            onEcu.append(inverter.uid).append(' ');
        }
        assertEquals("806000012343 806000012344 806000012345 806000012346 806000012399 806000099999 ", onEcu.toString());
        // After the sync, the sixth displayed record for this ECU carries visible "1". A freshly
        // scanned record carries "2", as IdScanTest shows.
        List<Map<String, Object>> shown = new EcuIdStore(screen).queryRecords("216000012345", "display");
        assertEquals("1", shown.get(5).get("visible"));
    }

    @Test
    public void anEcuIdIsNeitherAddedNorWrittenAsAnInverter() throws Exception {
        IDmanagementActivity screen = open(1);
        ListView list = screen.findViewById(R.id.listview_id);
        // The value matches the ECU id this screen reads. The add dialog must refuse it with
        // idm_invalid_uid and leave the count at 6.
        addUid(screen, "216000000001");
        assertEquals(screen.getString(R.string.idm_invalid_uid), latestDialogMessage());
        assertEquals(6, list.getAdapter().getCount());

        EditText first = uidField(list, 0);
        first.setText("");
        first.setText("216000000001");   // typed over a row
        // The same check runs at sync time for a row typed over. The send is refused with the same
        // message, and the ECU's first inverter keeps 806000012341.
        screen.findViewById(R.id.btn_sync).performClick();
        assertEquals(screen.getString(R.string.idm_invalid_uid), latestDialogMessage());
        assertEquals("806000012341", ecu.inverters.get(0).uid);
    }

    @Test
    public void withoutAnEcuReplyTheListStaysAsStored() throws Exception {
        // With the ECU stopped, no reply comes. The screen is built directly because open() would
        // wait for six rows that never arrive.
        ecu.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDmanagementActivity.class)
                .putExtra("activity_flag", 1);
        IDmanagementActivity screen = Robolectric.buildActivity(IDmanagementActivity.class, intent).setup().get();
        // The read failure shows as the daily_report_hint3 toast, and with nothing stored the list
        // has zero rows.
        waitForToast(R.string.daily_report_hint3);
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview_id)).getAdapter().getCount());
    }

    @Test
    public void uidsScannedOrReAddedShowWhenTheScreenReturns() throws Exception {
        IDmanagementActivity screen = open(1);
        screen.findViewById(R.id.btn_scan).performClick();
        // Taking the intent consumes it from Robolectric's started-activity queue, and it is
        // reused below to deliver the scan screen's result.
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(IDScanActivity.class.getName(), scan.getComponent().getClassName());
        List<Map<String, Object>> scanned = new ArrayList<>();
        scanned.add(uidRow("806000077777", "216000012345", 2));
        // Saves a row the way the scan screen would, filed under the ECU id with visible "2",
        // before the result comes back.
        new EcuIdStore(screen).saveRecords(scanned);   // what IDScanActivity stores
        // Even a cancelled result makes the screen reload from EcuIdStore, giving 7 rows.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(7, ((ListView) screen.findViewById(R.id.listview_id)).getAdapter().getCount());
    }

    @Test
    public void backFromTheAccountScreensReturnsToTheSettingsTab() throws Exception {
        IDmanagementActivity screen = open(3);
        screen.findViewById(R.id.btn_diy).performClick();
        // This intent is consumed here, so the next one read after the back key is the one the
        // back key started.
        assertEquals(DiyScanActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Under flag 3, the back key restarts MainActivity on fragment 2 with
        // FLAG_ACTIVITY_CLEAR_TASK set, instead of only finishing.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("fragment_flag", 0));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        IDmanagementActivity fromSettings = open(1);
        // Under flag 1, the same key only finishes the screen.
        fromSettings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fromSettings.isFinishing());
    }
}
