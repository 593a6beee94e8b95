/*
 * Saves five UID rows into EcuIdStore, then checks the "display" query for one ECU and the removal
 * of non-numeric UIDs.
 */
package com.elbetia.ecu_r.BasePackage;

import static com.elbetia.ecu_r.EcuScreenTest.uidRow;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UID table that ID management and the account screens read: rows per ECU, visibility, clean-up. */
@RunWith(RobolectricTestRunner.class)
public class EcuIdStoreTest {

    @Test
    public void displayShowsThisEcusVisibleUidsFirstThenUnassigned() {
        EcuIdStore store = new EcuIdStore(RuntimeEnvironment.getApplication());
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows go in with the higher UID first, so the expected order below shows the query sorts;
        // the third uidRow argument is the visibility read back as "visible".
        rows.add(uidRow("802000000002", "216000000001", 1));
        rows.add(uidRow("802000000001", "216000000001", 1));
        rows.add(uidRow("802000000009", "216000000099", 1));
        rows.add(uidRow("802000000005", "000000000000", 2));
        rows.add(uidRow("80200000000X", "216000000001", 0));
        store.saveRecords(rows);

        List<Map<String, Object>> shown = store.queryRecords("216000000001", "display");
        // Of the five rows, three come back: this ECU's two visible-1 rows, then the visible-2 row
        // stored under 000000000000. The other ECU's row and the visible-0 row are left out.
        assertEquals(3, shown.size());
        assertEquals("802000000001", shown.get(0).get("uid"));
        assertEquals("802000000002", shown.get(1).get("uid"));
        assertEquals("2", shown.get(2).get("visible"));

        store.deleteNonNumericUids();
        // Only the 80200000000X row goes, so four of the five rows remain for display_alluid.
        assertEquals(4, store.queryRecords("", "display_alluid").size());
    }
}
