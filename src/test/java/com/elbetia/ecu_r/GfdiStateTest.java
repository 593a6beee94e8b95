/*
 * Tests the GFDI state screen against the ecu object inherited from EcuScreenTest. Inverters whose
 * gfdi is "0" show the failure status, and each checked row is reset to "1" on submit. start opens
 * the screen with its list rows, and submitAndWait taps submit and waits for the success toast
 * before the tests read the ECU values. The select-all checkbox follows the row checkboxes and can
 * also check all of them at once.
 */
package com.elbetia.ecu_r;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetia.standin.EcuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GfdiStateTest extends EcuScreenTest {

    private Gfdi_State start() throws Exception {
        // 6 is the row count the tests index into, one row per inverter they change.
        return startListed(Gfdi_State.class, R.id.listview, 6);
    }

    private static void submitAndWait(Gfdi_State screen) throws Exception {
        screen.findViewById(R.id.submit_button).performClick();
        // Waiting for the toast ensures the ECU has taken the new values before the asserts read
        // them.
        waitForToast(R.string.settings_successfully);
    }

    @Test
    public void resetsTheSelectedFaultyInverter() throws Exception {
        ecu.inverters.get(1).gfdi = "0";
        ecu.inverters.get(3).gfdi = "0";
        Gfdi_State screen = start();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gfdi_failure),
                ((TextView) row(list, 1).findViewById(R.id.statusText)).getText().toString());

        ((CheckBox) row(list, 1).findViewById(R.id.checkbox)).performClick();
        submitAndWait(screen);
        assertEquals("1", ecu.inverters.get(1).gfdi);
        // Only row 1 was checked, so inverter 3 keeps its fault.
        assertEquals("0", ecu.inverters.get(3).gfdi);
    }

    @Test
    public void selectAllFollowsTheRowsAndSubmitsEveryRow() throws Exception {
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            inverter.gfdi = "0";
        }
        Gfdi_State screen = start();
        ListView list = screen.findViewById(R.id.listview);
        CheckBox all = screen.findViewById(R.id.check_all);
        // Checking all six rows one by one turns select-all on, and unchecking one turns it off.
        // Tapping select-all afterwards re-checks every row before submit.
        for (int i = 0; i < 6; i++) {
            ((CheckBox) row(list, i).findViewById(R.id.checkbox)).performClick();
        }
        assertTrue(all.isChecked());
        ((CheckBox) row(list, 0).findViewById(R.id.checkbox)).performClick();
        assertFalse(all.isChecked());

        all.performClick();
        submitAndWait(screen);
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            assertEquals("1", inverter.gfdi);
        }
    }
}
