package com.elbetia.ecu_r;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elbetia.standin.EcuStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 37: read and write the ECU's server settings of the four modes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {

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

    private static String text(RemoteServer screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void job37_readsAModeAndWritesItsServer() throws Exception {
        final RemoteServer screen = Robolectric.buildActivity(RemoteServer.class).setup().get();
        screen.findViewById(R.id.server_data).performClick();
        waitFor(() -> "data.example.com".equals(text(screen, R.id.domain_input)));
        assertEquals("8996", text(screen, R.id.port2_input));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_settings).getVisibility());

        ((EditText) screen.findViewById(R.id.ip_input)).setText("10.0.0.9");
        ((EditText) screen.findViewById(R.id.port3_input)).setText("9100");
        screen.findViewById(R.id.save).performClick();
        final String saved = screen.getString(R.string.setting_succeeded);
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new String[]{"data.example.com", "10.0.0.9", "8995", "8996", "9100"}, ecu.servers.get("data"));

        screen.findViewById(R.id.server_file_wireless).performClick();
        waitFor(() -> "wireless.example.com".equals(text(screen, R.id.domain_input)));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_settings).getVisibility());
    }

    @Test
    public void noReplyFromTheEcuIsReported() throws Exception {
        ecu.stop();
        RemoteServer screen = Robolectric.buildActivity(RemoteServer.class).setup().get();
        screen.findViewById(R.id.server_device).performClick();
        final String noReply = screen.getString(R.string.error_server_null);
        waitFor(() -> noReply.equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.save).performClick();
        final String failed = screen.getString(R.string.set_fail);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
