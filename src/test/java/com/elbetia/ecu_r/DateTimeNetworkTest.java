/*
 * Opens DateTimeActivity and NetWorkActivity under Robolectric, mostly through openFromSettings
 * from EcuScreenTest, and checks the ecu fixture after each save. The cases are setting the date,
 * time and zone or syncing them from the phone, refusing to save when the clock could not be read,
 * switching from DHCP to a static address, the notice shown for an ECU_B version, and rejecting a
 * bad mask before anything is sent.
 */
package com.elbetia.ecu_r;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ECU's date, time and zone, and its wired network. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeNetworkTest extends EcuScreenTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void setsDateTimeAndZoneOrSyncsFromThePhone() throws Exception {
        ecu.timezone = TimeZone.getDefault().getID();
        final DateTimeActivity screen = Robolectric.buildActivity(DateTimeActivity.class, openFromSettings(R.id.date_time_button)).setup().get();
        // Waits until the ECU's current time has been read and shown.
        waitFor(() -> !text(screen.findViewById(R.id.textView_now_date)).isEmpty());

        screen.findViewById(R.id.layout_set_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so this is 2 January 2024.
        date.updateDate(2024, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.layout_set_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours and minutes are shown zero-padded, so 3 and 4 become 03:04.
        time.updateTime(3, 4);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-01-02 03:04", text(screen.findViewById(R.id.text_set_date)) + " " + text(screen.findViewById(R.id.text_set_time)));
        screen.findViewById(R.id.btn_save).performClick();
        // Only the prefix is matched because the ECU clock keeps running after the save.
        waitFor(() -> text(screen.findViewById(R.id.textView_now_date)).startsWith("2024-01-02 03:04"));

        screen.findViewById(R.id.layout_sync_timezone).performClick();
        ListView zones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the Asia/Tokyo entry in the zone list; the ECU's stored zone must then change.
        for (int i = 0; i < zones.getCount(); i++) {
            if ("Asia/Tokyo".equals(zones.getItemAtPosition(i))) {
                zones.performItemClick(null, i, i);
            }
        }
        waitFor(() -> "Asia/Tokyo".equals(text(screen.findViewById(R.id.text_set_timezone))));
        assertEquals("Asia/Tokyo", ecu.timezone);

        screen.findViewById(R.id.layout_sync_time).performClick();
        // Syncing from the phone resets the zone to the phone's and brings the ECU clock within 5
        // seconds of the phone's.
        waitFor(() -> TimeZone.getDefault().getID().equals(text(screen.findViewById(R.id.text_set_timezone))));
        assertTrue(Math.abs(ecu.clockOffset) < 5000);
    }

    @Test
    public void withoutAClockReadNothingIsSent() throws Exception {
        // With the ECU stopped the clock read fails, so the communication error toast appears
        // first.
        ecu.stop();
        DateTimeActivity screen = Robolectric.buildActivity(DateTimeActivity.class).setup().get();
        waitForToast(R.string.machine_communication_error);
        screen.findViewById(R.id.btn_save).performClick();
        // With no clock read the save is refused with a prompt to pick a date.
        assertEquals(screen.getString(R.string.dateSelectMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesFromDhcpToAStaticAddress() throws Exception {
        // Sets the ECU version so settings open the network screen rather than the notice tested
        // further down.
        ComApplication.setEcuVersion(ecu.version);
        final NetWorkActivity screen = Robolectric.buildActivity(NetWorkActivity.class, openFromSettings(R.id.network_button)).setup().get();
        waitFor(() -> "80:97:1B:01:23:45".equals(text(screen.findViewById(R.id.textView_mac))));
        // The static address fields are hidden while DHCP is on.
        assertEquals(View.GONE, screen.findViewById(R.id.linearlayout_ip).getVisibility());

        screen.findViewById(R.id.ip_switch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayout_ip).getVisibility());
        ((EditText) screen.findViewById(R.id.ip_address)).setText("192.168.2.50");
        ((EditText) screen.findViewById(R.id.default_gateway)).setText("192.168.2.1");
        ((EditText) screen.findViewById(R.id.dns_server2)).setText("");
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "192.168.2.50".equals(text(screen.findViewById(R.id.textView_ip))));
        // The save turns DHCP off on the ECU and sends the typed gateway.
        assertEquals("0", ecu.network.get("dhcp"));
        assertEquals("192.168.2.1", ecu.network.get("gateway"));
        assertEquals("", ecu.network.get("dns2"));
    }

    @Test
    public void settingsShowANoticeInsteadOfTheNetworkScreenForEcuType7() throws Exception {
        ComApplication.setEcuVersion("ECU_B_1.0.3");
        try {
            // For this version openFromSettings returns no intent; the settings screen shows the
            // hardware update message instead.
            assertEquals(null, openFromSettings(R.id.network_button));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hardware_update), latestDialogMessage());
        } finally {
            // The version is static, so it is restored for the other tests even if an assertion
            // fails.
            ComApplication.setEcuVersion(ecu.version);
        }
    }

    @Test
    public void aBadStaticAddressIsRefusedBeforeSending() throws Exception {
        final NetWorkActivity screen = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        waitFor(() -> !text(screen.findViewById(R.id.textView_mac)).isEmpty());
        screen.findViewById(R.id.ip_switch).performClick();
        ((EditText) screen.findViewById(R.id.mask_addr)).setText("255.255.256.0");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.alert_message_ip), latestDialogMessage());
        // The ECU still has DHCP on and its old mask, so nothing was sent.
        assertEquals("1", ecu.network.get("dhcp"));
        assertEquals("255.255.255.0", ecu.network.get("mask"));
    }
}
