package com.elbetia.ecu_r;

import android.os.Looper;
import android.widget.TextView;

import com.elbetia.standin.EcuStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 42: the ECU's memory in KB. */
@RunWith(RobolectricTestRunner.class)
public class QueryMemoryTest {

    private EcuStandIn ecu;

    @Before
    public void startEcu() throws Exception {
        ecu = new EcuStandIn();
        EcuClient.host = "127.0.0.1";
        EcuClient.port = ecu.start(0);
    }

    @After
    public void stopEcu() {
        ecu.stop();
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

    @Test
    public void job42_showsTheMemoryInKbAndRefreshes() throws Exception {
        ecu.installed = System.currentTimeMillis() - 10 * 86400000L - 1000;
        QueryMemory screen = Robolectric.buildActivity(QueryMemory.class).setup().get();
        final TextView memory = screen.findViewById(R.id.memory_text);
        waitFor(() -> "872KB".equals(memory.getText().toString()));

        ecu.installed -= 86400000L;
        screen.findViewById(R.id.query_button).performClick();
        waitFor(() -> "884KB".equals(memory.getText().toString()));
    }

    @Test
    public void aWrongEcuIdOrNoReplyIsReported() throws Exception {
        new EcuClient().loadSettings();
        ecu.ecuId = "216000099999";
        QueryMemory screen = Robolectric.buildActivity(QueryMemory.class).setup().get();
        final String wrongId = screen.getString(R.string.error_ecuid);
        waitFor(() -> wrongId.equals(ShadowToast.getTextOfLatestToast()));

        ecu.stop();
        screen.findViewById(R.id.query_button).performClick();
        final String failed = screen.getString(R.string.config_getting_failed_text);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) screen.findViewById(R.id.memory_text)).getText().toString());
    }
}
