/*
 * Robolectric tests for the IRD screen. Ird lists one row per inverter with a level spinner, and a
 * dialog sets one level on every row. The query and clear buttons send the levels to the ECU or
 * reset them. On the ecu fixture, "255" is the level of an inverter left alone or cleared, and
 * irdResult takes the level a query sent.
 */
package com.elbetia.ecu_r;

import android.widget.ListView;
import android.widget.Spinner;

import com.elbetia.standin.EcuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IrdTest extends EcuScreenTest {

    private Ird start() throws Exception {
        return startListed(Ird.class, R.id.setting_list, 6);
    }

    private static void clickAndWaitForToast(Ird screen, int button, final int text) throws Exception {
        screen.findViewById(button).performClick();
        waitForToast(text);
    }

    @Test
    public void setsOneLevelForEveryInverterThenClearsIt() throws Exception {
        Ird screen = start();
        screen.findViewById(R.id.ird_setting).performClick();
        // Dialog item 1 shows as spinner position 2 on every row (row 4 is checked here), and the
        // ECU then receives "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView list = screen.findViewById(R.id.setting_list);
        assertEquals(2, ((Spinner) row(list, 4).findViewById(R.id.type_spinner)).getSelectedItemPosition());

        clickAndWaitForToast(screen, R.id.ird_query, R.string.send_command_ok);
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            assertEquals("2", inverter.ird);
        }
        clickAndWaitForToast(screen, R.id.ird_clear, R.string.ird_clear_hint);
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            assertEquals("255", inverter.ird);
        }
    }

    @Test
    public void mixedLevelsSendOnlyTheRowsThatHaveOne() throws Exception {
        // Rows 0 and 2 get levels. Row 2's old result "3" must be replaced by its level "1", while
        // row 1, still at "255", is not sent.
        ecu.inverters.get(0).ird = "3";
        ecu.inverters.get(2).ird = "1";
        ecu.inverters.get(2).irdResult = "3";
        clickAndWaitForToast(start(), R.id.ird_query, R.string.send_command_ok);
        assertEquals("3", ecu.inverters.get(0).irdResult);
        assertEquals("1", ecu.inverters.get(2).irdResult);
        assertEquals("255", ecu.inverters.get(1).ird);
    }

    @Test
    public void aRowStoredAtZeroBelowTheScreenDoesNotStopTheQuery() throws Exception {
        // Adds fourteen inverters, with i from 10 to 23 giving UIDs 806000056710 to 806000056723,
        // for twenty rows in all, more than the screen shows.
        for (int i = 10; i < 24; i++) {
            ecu.addInverter("8060000567" + i, "01");
        }
        ecu.inverters.get(0).ird = "2";
        // The last row sits below the visible rows at level "0". The query must still succeed,
        // update row 0 and leave row 19 as stored.
        ecu.inverters.get(19).ird = "0";
        clickAndWaitForToast(startListed(Ird.class, R.id.setting_list, 20), R.id.ird_query, R.string.send_command_ok);
        assertEquals("2", ecu.inverters.get(0).irdResult);
        assertEquals("0", ecu.inverters.get(19).ird);
    }
}
