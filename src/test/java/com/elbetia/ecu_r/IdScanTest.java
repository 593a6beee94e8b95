package com.elbetia.ecu_r;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: scan inverter UIDs with the camera (the capture stand-in reads a QR picture). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdScanTest {

    private EcuIdStore store;

    @Before
    public void currentEcu() throws Exception {
        store = new EcuIdStore(RuntimeEnvironment.getApplication());
        new StorageHelper().writeFile(RuntimeEnvironment.getApplication(), "216000012345", "ecuid.conf");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static String qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("uid-qr", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private IDScanActivity scan(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDScanActivity.class)
                .putExtra("scan_image", qrPicture(text));
        return Robolectric.buildActivity(IDScanActivity.class, intent).setup().get();
    }

    @Test
    public void job7_aScannedUidIsListedAndKeptForIdManagement() throws Exception {
        IDScanActivity screen = scan("806000000123");
        final ListView list = screen.findViewById(R.id.id_scan);
        waitFor(() -> list.getAdapter().getCount() == 1);
        TextView uid = list.getAdapter().getView(0, null, list).findViewById(R.id.dev_scan_2);
        assertEquals("806000000123", uid.getText().toString());
        List<Map<String, Object>> shown = store.queryRecords("216000012345", "display");
        assertEquals("806000000123", shown.get(0).get("uid"));
        assertEquals("2", shown.get(0).get("visible"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", store.queryRecords("", "delete").get(0).get("visible"));
    }

    @Test
    public void job7_anEcuQrCodeIsNotAnInverterUid() throws Exception {
        IDScanActivity screen = scan("216000012345");
        final String invalid = screen.getString(R.string.idm_invalid_uid);
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) screen.findViewById(R.id.id_scan)).getAdapter().getCount());
        assertEquals(0, store.queryRecords("", "display_alluid").size());
    }
}
