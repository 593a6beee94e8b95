/*
 * Each mode button reads that mode's server from the ECU into the form. Save writes the form back
 * to the ECU, and the extra settings block is shown or hidden by mode. With no reply, reading and
 * saving each report their own failure toast.
 */
package com.elbetia.ecu_r;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Reads and writes the ECU's server settings of the four modes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest extends EcuScreenTest {

    private static String text(RemoteServer screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readsAModeAndWritesItsServer() throws Exception {
        final RemoteServer screen = Robolectric.buildActivity(RemoteServer.class).setup().get();
        // The screen opens on the update mode and shows its domain once the first read returns.
        waitFor(() -> "update.example.com".equals(text(screen, R.id.domain_input)));
        screen.findViewById(R.id.server_data).performClick();
        waitFor(() -> "data.example.com".equals(text(screen, R.id.domain_input)));
        assertEquals("8996", text(screen, R.id.port2_input));
        // The data mode shows the extra port fields, which the wireless mode below hides.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_settings).getVisibility());

        ((EditText) screen.findViewById(R.id.ip_input)).setText("10.0.0.9");
        ((EditText) screen.findViewById(R.id.port3_input)).setText("9100");
        screen.findViewById(R.id.save).performClick();
        waitForToast(R.string.setting_succeeded);
        // The ECU stores each mode as domain, IP and three ports in that order, so only the IP and
        // the third port changed.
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
        // With no reply, a mode read reports a missing server rather than a generic failure.
        waitForToast(R.string.error_server_null);
        screen.findViewById(R.id.save).performClick();
        // Save with no reply reports set_fail.
        waitForToast(R.string.set_fail);
    }
}
