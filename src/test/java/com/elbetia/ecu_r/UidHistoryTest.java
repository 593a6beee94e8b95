/*
 * Tests the UID history screen, which copies UIDs saved for an earlier ECU to the current one.
 * seed() writes two rows for ECU 216000000001 through EcuIdStore and names 216000012345 as the
 * current ECU in ecuid.conf. open() builds the screen and idles the main looper so its list is
 * filled. The tests tick rows and submit, then read the store's display records for the current
 * ECU.
 */
package com.elbetia.ecu_r;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.elbetia.ecu_r.EcuScreenTest.uidRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Re-add UIDs from the history to the current ECU (ecuid.conf). */
@RunWith(RobolectricTestRunner.class)
public class UidHistoryTest {

    /**
     * Shared by the screen and the assertions, and seeded again before each test.
     */
    private EcuIdStore store;

    @Before
    public void seed() throws Exception {
        store = new EcuIdStore(RuntimeEnvironment.getApplication());
        List<Map<String, Object>> rows = new ArrayList<>();
        // Two history rows for the same earlier ECU, differing in the last uidRow argument.
        rows.add(uidRow("806000000001", "216000000001", 1));
        rows.add(uidRow("806000000002", "216000000001", 0));
        store.saveRecords(rows);
        // ecuid.conf holds the current ECU's id, the one that checked rows are copied to.
        new StorageHelper().writeFile(RuntimeEnvironment.getApplication(), "216000012345", "ecuid.conf");
    }

    private UidHistoryActivity open() {
        UidHistoryActivity screen = Robolectric.buildActivity(UidHistoryActivity.class).setup().get();
        // Lets posted work finish, so the list adapter holds the rows before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void checkedUidsGoToTheCurrentEcu() {
        UidHistoryActivity screen = open();
        ListView list = screen.findViewById(R.id.uid_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 shows the second seeded UID, so the rows keep the order in which they were saved.
        assertEquals("806000000002", ((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.uid_edit)).getText().toString());
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).performClick();
        // Only the checkbox of row 1 was clicked, so submitting copies just that UID.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.operation_successful), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> shown = store.queryRecords("216000012345", "display");
        // Exactly one display record appears for the current ECU, with visible set to "2".
        assertEquals(1, shown.size());
        assertEquals("806000000002", shown.get(0).get("uid"));
        assertEquals("2", shown.get(0).get("visible"));
    }

    @Test
    public void submitWithNothingCheckedChangesNothing() {
        UidHistoryActivity screen = open();
        screen.findViewById(R.id.btn_submit).performClick();
        // With nothing checked, the failed toast appears and no record is added.
        assertEquals(screen.getString(R.string.uid_delete_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.queryRecords("216000012345", "display").size());
    }
}
