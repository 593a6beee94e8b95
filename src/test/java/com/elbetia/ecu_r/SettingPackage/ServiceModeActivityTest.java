/*
 * Tests the service mode screen against the ECU's serviceMode value. The screen reads the mode
 * when it starts and sets its switch from it. A user tap asks for confirmation in a dialog, and in
 * these tests only the positive button sends the new mode. tap() marks the switch as pressed so
 * the screen sees a user action, and waitForReply() waits for the latest dialog to close after
 * each exchange. A negative answer, or an ECU that does not answer, leaves both the switch and the
 * ECU's mode as they were.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.app.Dialog;
import android.widget.Switch;
import android.widget.TextView;

import com.elbetia.ecu_r.EcuScreenTest;
import com.elbetia.ecu_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Read and switch the ECU's service mode, with confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ServiceModeActivityTest extends EcuScreenTest {

    /** A tap by the user: the screen only asks for confirmation when the switch is pressed. */
    private static void tap(Switch s) {
        // The pressed state is set before the toggle and cleared after it, so the toggle happens
        // while isPressed() is true.
        s.setPressed(true);
        s.toggle();
        s.setPressed(false);
    }

    private static void waitForReply() throws Exception {
        // Relies on a dialog having been shown; the latest one closing marks the end of the ECU
        // exchange.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsTheModeAndSwitchesItOnAfterConfirmation() throws Exception {
        ServiceModeActivity screen = Robolectric.buildActivity(ServiceModeActivity.class).setup().get();
        Switch modeSwitch = screen.findViewById(R.id.switch_service_mode);
        // The switch state means something only after the first reply, so the test waits for it.
        waitForReply();
        assertFalse(modeSwitch.isChecked());

        tap(modeSwitch);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.dialog_confirm_enable_service_mode),
                ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Pressing the positive button sends the change; the ECU's serviceMode becomes "1" and the
        // switch stays on.
        confirm.findViewById(R.id.positive).performClick();
        waitForReply();
        assertEquals(screen.getString(R.string.toast_setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ecu.serviceMode);
        assertTrue(modeSwitch.isChecked());
    }

    @Test
    public void disagreeOrNoReplyPutsTheSwitchBack() throws Exception {
        // The ECU starts in service mode, so the screen opens with the switch on.
        ecu.serviceMode = "1";
        ServiceModeActivity screen = Robolectric.buildActivity(ServiceModeActivity.class).setup().get();
        Switch modeSwitch = screen.findViewById(R.id.switch_service_mode);
        waitForReply();
        assertTrue(modeSwitch.isChecked());

        tap(modeSwitch);
        // Disagreeing puts the switch back on at once, without waiting for any reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertTrue(modeSwitch.isChecked());

        // With the ECU stopped, the confirmed change gets no answer; the screen shows the
        // try-later toast and turns the switch back on.
        ecu.stop();
        tap(modeSwitch);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitForReply();
        assertEquals(screen.getString(R.string.toast_try_later), ShadowToast.getTextOfLatestToast());
        assertTrue(modeSwitch.isChecked());
        assertEquals("1", ecu.serviceMode);
    }
}
