/*
 * Robolectric tests for the camera UID scan screen. IDScanActivity receives a rendered QR picture
 * in its "scan_image" extra, decodes it and lists the UID. It then files the UID in EcuIdStore
 * under the ECU id read from ecuid.conf, where IDmanagementActivity later finds it.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Scan inverter UIDs with the camera (the capture stand-in reads a QR picture). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdScanTest extends EcuScreenTest {

    /**
     * Opened on the application context, so queries here see the records the screen stored.
     */
    private EcuIdStore store;

    @Before
    public void currentEcu() throws Exception {
        store = new EcuIdStore(RuntimeEnvironment.getApplication());
        // The ECU id that scanned records are filed under; the queries below use the same id.
        new StorageHelper().writeFile(RuntimeEnvironment.getApplication(), "216000012345", "ecuid.conf");
    }

    /**
     * NATIVE graphics mode on the class gives the bitmap real pixels, so the decoder has a picture
     * to read.
     */
    private IDScanActivity scan(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDScanActivity.class)
                .putExtra("scan_image", qrPicture(text));
        return Robolectric.buildActivity(IDScanActivity.class, intent).setup().get();
    }

    @Test
    public void aScannedUidIsListedAndKeptForIdManagement() throws Exception {
        IDScanActivity screen = scan("806000000123");
        final ListView list = screen.findViewById(R.id.id_scan);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView uid = list.getAdapter().getView(0, null, list).findViewById(R.id.dev_scan_2);
        assertEquals("806000000123", uid.getText().toString());
        List<Map<String, Object>> shown = store.queryRecords("216000012345", "display");
        assertEquals("806000000123", shown.get(0).get("uid"));
        // A scanned record carries visible "2"; IdManagementTest expects "1" once a record has
        // been synced.
        assertEquals("2", shown.get(0).get("visible"));

        // The row's delete button empties the list and leaves the record with visible "0", found
        // by an empty-id "delete" query.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", store.queryRecords("", "delete").get(0).get("visible"));
    }

    @Test
    public void anEcuQrCodeIsNotAnInverterUid() throws Exception {
        // The text equals the ECU id in ecuid.conf. The screen must refuse it with a toast and
        // store no record at all.
        IDScanActivity screen = scan("216000012345");
        waitForToast(R.string.idm_invalid_uid);
        assertEquals(0, ((ListView) screen.findViewById(R.id.id_scan)).getAdapter().getCount());
        assertEquals(0, store.queryRecords("", "display_alluid").size());
    }
}
