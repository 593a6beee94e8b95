/*
 * Robolectric tests for three screens that read and change the inverters' radio settings.
 * InverterSignalLevel maps each inverter's signal level to an icon. InverterShortAddress polls the
 * ECU while it networks the inverters and shows their short addresses. InverterChannel moves the
 * ECU and the checked inverters to another channel. Each screen runs against the ecu fixture and
 * is checked both in its list views and in the fixture's fields. A fixture answering with a
 * different ECU id makes the screens report a network error.
 */
package com.elbetia.ecu_r;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inverter signal levels, short-address networking, Zigbee channel. */
@RunWith(RobolectricTestRunner.class)
public class InverterSignalTest extends EcuScreenTest {

    /**
     * Runs before every test, so each screen starts with the client settings loaded by EcuClient.
     */
    @Before
    public void loadSettings() {
        new EcuClient().loadSettings();
    }

    /**
     * The first ImageButton child of the toolbar is taken as its up button; if there is none, the
     * test fails at once.
     */
    private static View upButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no up button");
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable. Its shadow gives the resource id
     * it was created from, so icons can be compared by id.
     */
    private static int iconOf(ListView list, int position) {
        TextView text = list.getAdapter().getView(position, null, list).findViewById(R.id.level_text);
        return shadowOf(text.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void showsALevelIconForEachInverter() throws Exception {
        // A channel different from the ECU's makes the fixture report level 0 for inverter 1.
        ecu.inverters.get(1).channel = "0B";   // off the ECU's channel: no signal
        InverterSignalLevel screen = startListed(InverterSignalLevel.class, R.id.level_list, 6);
        ListView list = screen.findViewById(R.id.level_list);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.level_text);
        assertEquals("806000012341", first.getText().toString());
        // The trailing numbers are the fixture's levels for these rows. Over them, the icon index
        // rises with the level: 0, 170, 194 and 210 give icons 00, 01, 03 and 04.
        assertEquals(R.drawable.signal_icon_01, iconOf(list, 0));   // 170
        assertEquals(R.drawable.signal_icon_00, iconOf(list, 1));   // 0
        assertEquals(R.drawable.signal_icon_03, iconOf(list, 3));   // 194
        assertEquals(R.drawable.signal_icon_04, iconOf(list, 5));   // 210
    }

    @Test
    public void aWrongEcuIdIsReportedAndListsNothing() throws Exception {
        // The fixture now answers for a different ECU id than the app holds, so the reply is
        // rejected and the list stays empty.
        ecu.ecuId = "216000099999";
        InverterSignalLevel screen = Robolectric.buildActivity(InverterSignalLevel.class).setup().get();
        waitForToast(R.string.network_error);
        assertEquals(0, ((ListView) screen.findViewById(R.id.level_list)).getAdapter().getCount());
    }

    @Test
    public void showsTheNetworkingProgressAndShortAddresses() throws Exception {
        InverterShortAddress screen = Robolectric.buildActivity(InverterShortAddress.class).setup().get();
        final TextView progress = screen.findViewById(R.id.short_addr_hit);
        // 16% is the progress while only the first of six inverters has a short address. Its row
        // below shows address 1, and the close test finds inverter 1 still at 0.
        waitFor(() -> "16%".equals(progress.getText().toString()));
        // Besides stopping the polls, the up button finishes the screen, which the last assert
        // checks.
        upButton(screen.findViewById(R.id.toolbar)).performClick();   // stops polling
        assertEquals(16, ((ProgressBar) screen.findViewById(R.id.progress_shortaddr)).getProgress());
        ListView list = screen.findViewById(R.id.short_address_list);
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.address_index)).getText().toString());
        assertEquals("806000012341", ((TextView) row.findViewById(R.id.inverter_id)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.short_address)).getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyReplyStopsPollingWithANetworkError() throws Exception {
        // The same mismatched id; here the empty reply must also end the polling.
        ecu.ecuId = "216000099999";
        InverterShortAddress screen = Robolectric.buildActivity(InverterShortAddress.class).setup().get();
        waitForToast(R.string.network_error);
        assertEquals(0, ((ListView) screen.findViewById(R.id.short_address_list)).getAdapter().getCount());
    }

    @Test
    public void pollingStopsWhenTheScreenIsClosed() throws Exception {
        // Built through a controller so the lifecycle can later be driven down to destroy.
        ActivityController<InverterShortAddress> controller = Robolectric.buildActivity(InverterShortAddress.class).setup();
        final TextView progress = controller.get().findViewById(R.id.short_addr_hit);
        // Waits for the first poll to land before closing the screen.
        waitFor(() -> "16%".equals(progress.getText().toString()));
        controller.pause().stop().destroy();   // the system back button
        // This really sleeps, so the test takes over eleven seconds of wall time.
        Thread.sleep(11000);   // past the 10 s polling period
        assertEquals(0, ecu.inverters.get(1).shortAddress);   // each poll networks one more inverter
    }

    private InverterChannel openChannelScreen() throws Exception {
        // Waits for six rows, then checks that the ECU starts on channel "10".
        InverterChannel screen = startListed(InverterChannel.class, R.id.inv_id_check_list, 6);
        ListView list = screen.findViewById(R.id.inv_id_check_list);
        assertEquals("10", ((TextView) screen.findViewById(R.id.signal_channel)).getText().toString());
        ((Spinner) screen.findViewById(R.id.inverter_channel_spinner)).setSelection(4);   // "0F"
        // The main looper is idled so the spinner's selection callback runs before any button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void movesAllInvertersToTheNewChannel() throws Exception {
        InverterChannel screen = openChannelScreen();
        // With every row checked, the ECU's own channel moves along with the inverters, the last
        // one included.
        screen.findViewById(R.id.all_id_check).performClick();
        screen.findViewById(R.id.request_conf).performClick();
        waitForToast(R.string.send_command_ok);
        assertEquals("0F", ecu.channel);
        assertEquals("0F", ecu.inverters.get(5).channel);
    }

    @Test
    public void sendsOnlyTheCheckedInvertersAndAsksWhenNoneIsChecked() throws Exception {
        InverterChannel screen = openChannelScreen();
        // With no row checked, the send does not go out and an alert asks for a selection instead.
        screen.findViewById(R.id.request_conf).performClick();
        assertEquals(screen.getString(R.string.no_selected_id_over),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ListView list = screen.findViewById(R.id.inv_id_check_list);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkBox1)).performClick();
        screen.findViewById(R.id.request_conf).performClick();
        // Only checked row 2 moves to "0F". With some rows unchecked, the ECU stays on "10", as
        // does unchecked inverter 1.
        waitForToast(R.string.send_command_ok);
        assertEquals("10", ecu.channel);
        assertEquals("0F", ecu.inverters.get(2).channel);
        assertEquals("10", ecu.inverters.get(1).channel);
    }
}
