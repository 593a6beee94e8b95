/*
 * Tests the GPRS status screen and the GPRS switch screen against the ecu object from
 * EcuScreenTest, whose gprsSwitch value both screens read and the switch writes. In these tests
 * "2" shows the link with its addresses, "1" is the value left untouched, and "0" hides the
 * switch. Both screens fill in only after the ECU replies, so each test first polls a view for the
 * change.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The GPRS status and the GPRS switch. */
@RunWith(RobolectricTestRunner.class)
public class GprsScreensTest extends EcuScreenTest {

    @Test
    public void showsTheGprsLinkWithItsAddresses() throws Exception {
        ecu.gprsSwitch = "2";
        final GprsActivity screen = Robolectric.buildActivity(GprsActivity.class).setup().get();
        // The address fields fill in only after the reply, so the test polls the ip field before
        // checking the other fields.
        waitFor(() -> "10.64.12.7".equals(((TextView) screen.findViewById(R.id.ip)).getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gprs_details).getVisibility());
        assertEquals("8.8.8.8", ((TextView) screen.findViewById(R.id.dns_2)).getText().toString());
    }

    @Test
    public void aGprsLinkThatIsOffOrAnotherEcuShowsNoAddresses() throws Exception {
        final GprsActivity off = Robolectric.buildActivity(GprsActivity.class).setup().get();
        // With the untouched value, the status text gains a right-hand drawable once the reply
        // arrives, and the details stay hidden.
        waitFor(() -> ((TextView) off.findViewById(R.id.gprs_status)).getCompoundDrawables()[2] != null);
        assertEquals(View.GONE, off.findViewById(R.id.gprs_details).getVisibility());

        // After answerAsAnotherEcu, a newly built screen is expected to show the ECU id error
        // toast.
        answerAsAnotherEcu();
        GprsActivity other = Robolectric.buildActivity(GprsActivity.class).setup().get();
        waitForToast(R.string.error_ecuid);
    }

    @Test
    public void turnsGprsOnAfterConfirming() throws Exception {
        final GprsSwitch screen = Robolectric.buildActivity(GprsSwitch.class).setup().get();
        final Switch gprs = screen.findViewById(R.id.gprs_switch);
        waitFor(() -> gprs.getVisibility() == View.VISIBLE);
        assertFalse(gprs.isChecked());

        // The switch is pressed before setChecked, as a user's tap would leave it; the
        // confirmation dialog appears after this change.
        gprs.setPressed(true);
        gprs.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.change_success);
        assertEquals("2", ecu.gprsSwitch);
    }

    @Test
    public void cancellingPutsTheSwitchBackAndAnEcuWithoutGprsHidesIt() throws Exception {
        final GprsSwitch screen = Robolectric.buildActivity(GprsSwitch.class).setup().get();
        final Switch gprs = screen.findViewById(R.id.gprs_switch);
        waitFor(() -> gprs.getVisibility() == View.VISIBLE);
        gprs.setPressed(true);
        gprs.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the cancel take effect, so the switch is unchecked again and
        // the ECU value stays "1".
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gprs.isChecked());
        assertEquals("1", ecu.gprsSwitch);

        ecu.gprsSwitch = "0";
        GprsSwitch none = Robolectric.buildActivity(GprsSwitch.class).setup().get();
        final Switch hidden = none.findViewById(R.id.gprs_switch);
        // With gprsSwitch "0", the new screen hides the switch once the reply is in.
        waitFor(() -> hidden.getVisibility() == View.GONE);
    }
}
