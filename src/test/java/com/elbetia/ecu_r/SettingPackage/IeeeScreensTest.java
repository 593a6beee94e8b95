/*
 * Runs the IEEE parameter and IEEE server screens against the ECU, reaching them from the IEEE
 * menu. The parameter screen shows LFDI, SFDI and PIN, and writes a new PIN only when its digits
 * sum to a multiple of ten. The server screen writes domain, IP and port, and a fresh screen reads
 * them back as typed. Bad IPs and ports are refused with a dialog and never reach the ECU.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.EcuScreenTest;
import com.elbetia.ecu_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** IEEE LFDI/SFDI/PIN and IEEE server, through the screens and EcuClient against the ECU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IeeeScreensTest extends EcuScreenTest {

    @Test
    public void readsLfdiSfdiPinAndSetsThePin() throws Exception {
        IeeeInfoActivity menu = Robolectric.buildActivity(IeeeInfoActivity.class).setup().get();
        menu.findViewById(R.id.btn_setting_ieee_parameter).performClick();
        // The menu button starts the parameter screen, whose intent is then used to build it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(IeeeParameterActivity.class.getName(), next.getComponent().getClassName());

        final IeeeParameterActivity screen = Robolectric.buildActivity(IeeeParameterActivity.class, next).setup().get();
        final EditText pin = screen.findViewById(R.id.et_pin);
        // The PIN field fills only after the ECU replies, so a non-empty PIN means all three
        // values have arrived.
        waitFor(() -> !pin.getText().toString().isEmpty());
        assertEquals(ecu.lfdi, ((EditText) screen.findViewById(R.id.et_lfdi)).getText().toString());
        assertEquals("167261211391", ((EditText) screen.findViewById(R.id.et_sfdi)).getText().toString());
        assertEquals("111115", pin.getText().toString());

        // The digits of 123400 sum to 10, so the PIN passes the screen's check; the starting
        // 111115 also sums to 10.
        pin.setText("123400");
        screen.findViewById(R.id.btn_submit).performClick();
        waitForToast(R.string.string_change_success);
        assertEquals("123400", ecu.pin);
    }

    @Test
    public void aPinWhoseDigitsDoNotAddUpToTensIsRefusedOnTheScreen() throws Exception {
        IeeeParameterActivity screen = Robolectric.buildActivity(IeeeParameterActivity.class).setup().get();
        final EditText pin = screen.findViewById(R.id.et_pin);
        waitFor(() -> !pin.getText().toString().isEmpty());

        // The digits of 123456 sum to 21, which is not a multiple of ten, so the screen refuses it
        // with a dialog.
        pin.setText("123456");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.alert_message_invalid_pin), latestDialogMessage());
        // A short wait and idle let any stray send land before checking that the ECU kept its
        // starting PIN.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("111115", ecu.pin);
    }

    @Test
    public void setsTheIeeeServerInHexAndShowsItAsTyped() throws Exception {
        IeeeInfoActivity menu = Robolectric.buildActivity(IeeeInfoActivity.class).setup().get();
        menu.findViewById(R.id.btn_setting_ieee_server).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();

        IeeeServerActivity screen = Robolectric.buildActivity(IeeeServerActivity.class, next).setup().get();
        final EditText ip = screen.findViewById(R.id.et_ip);
        // The IP field fills from the ECU's current server, so a non-empty field means the first
        // read has returned.
        waitFor(() -> !ip.getText().toString().isEmpty());

        ((EditText) screen.findViewById(R.id.et_domain)).setText("ieee.grid.org");
        ip.setText("10.0.12.200");
        ((EditText) screen.findViewById(R.id.et_port)).setText("9000");
        screen.findViewById(R.id.btn_submit).performClick();
        waitForToast(R.string.string_change_success);

        // A fresh screen reads the server back from the ECU, so matching text proves the written
        // values were decoded back to what was typed.
        IeeeServerActivity again = Robolectric.buildActivity(IeeeServerActivity.class).setup().get();
        final EditText ipAgain = again.findViewById(R.id.et_ip);
        waitFor(() -> "10.0.12.200".equals(ipAgain.getText().toString()));
        assertEquals("ieee.grid.org", ((EditText) again.findViewById(R.id.et_domain)).getText().toString());
        assertEquals("9000", ((EditText) again.findViewById(R.id.et_port)).getText().toString());
    }

    @Test
    public void aBadIpOrPortIsReportedAndNotSent() throws Exception {
        IeeeServerActivity screen = Robolectric.buildActivity(IeeeServerActivity.class).setup().get();
        final EditText ip = screen.findViewById(R.id.et_ip);
        EditText port = screen.findViewById(R.id.et_port);
        waitFor(() -> !ip.getText().toString().isEmpty());

        // Octet 300 is above the 255 an IPv4 octet allows.
        ip.setText("10.0.300.1");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.alert_message_ip), latestDialogMessage());

        // An empty octet between two dots is also refused.
        ip.setText("10..3.1");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.alert_message_ip), latestDialogMessage());

        ip.setText("10.0.3.1");
        // 100000 is above the 16-bit port range.
        port.setText("100000");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.alert_message_port_invalid), latestDialogMessage());
        // This port is too large even for an int, and the screen still reports an invalid port
        // rather than failing.
        port.setText("99999999999");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.alert_message_port_invalid), latestDialogMessage());
        // A short wait and idle let any stray send land before checking that the ECU's stored IEEE
        // IP is unchanged.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("192.168.0.1", ecu.servers.get("ieee")[1]);
    }
}
