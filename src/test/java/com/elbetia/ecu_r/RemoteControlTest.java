/*
 * Runs the remote on/off screen against the ECU. One inverter is switched off behind a
 * confirmation dialog while the others stay on. When the ECU answers with another id, the id error
 * appears and the list stays empty.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends EcuScreenTest {

    @Test
    public void switchesTheSelectedInverterOff() throws Exception {
        RemoteControl screen = startListed(RemoteControl.class, R.id.remote_listView, 6);
        ListView list = screen.findViewById(R.id.remote_listView);
        // The main switch starts checked because every inverter on the ECU starts on.
        assertTrue(((Switch) screen.findViewById(R.id.remote_switch)).isChecked());
        assertEquals("806000012342", ((TextView) row(list, 1).findViewById(R.id.uid_text)).getText().toString());

        ((Switch) row(list, 1).findViewById(R.id.module_switch)).performClick();
        screen.findViewById(R.id.send).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.set_success);
        assertFalse(ecu.inverters.get(1).on);
        assertTrue(ecu.inverters.get(0).on);
    }

    @Test
    public void anEcuThatRefusesTheEcuIdShowsTheIdError() throws Exception {
        answerAsAnotherEcu();
        RemoteControl screen = Robolectric.buildActivity(RemoteControl.class).setup().get();
        waitForToast(R.string.error_ecuid);
        // After the id refusal no inverter rows are added.
        assertEquals(0, ((ListView) screen.findViewById(R.id.remote_listView)).getAdapter().getCount());
    }
}
