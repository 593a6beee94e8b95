/*
 * Robolectric tests for the maximum-power screen. MaxPower lists the six inverters with a power
 * field each. A dialog fills one value into every row, Confirm sends the rows to the ECU, and
 * Clear resets them. The fixture's maxPower fields show what was sent; 65535 is what an untouched
 * or cleared inverter holds. Limits below 20 W or above 500 W are refused with an error dialog
 * before anything is sent.
 */
package com.elbetia.ecu_r.InstallerPackage;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetia.ecu_r.EcuScreenTest;
import com.elbetia.ecu_r.R;
import com.elbetia.standin.EcuStandIn;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaxPowerTest extends EcuScreenTest {

    /**
     * Starts the screen and waits for its six rows through the shared helper.
     */
    private MaxPower start() throws Exception {
        return startListed(MaxPower.class, R.id.listView, 6);
    }

    /**
     * Opens the set-all dialog, types the watts into the first child of its custom frame and
     * confirms.
     */
    private static void enterForAll(MaxPower screen, String watts) {
        screen.findViewById(R.id.buttonModify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(watts);
        dialog.findViewById(R.id.positive).performClick();
    }

    @Test
    public void setsOneLimitForAllInvertersThenClearsIt() throws Exception {
        MaxPower screen = start();
        enterForAll(screen, "250.5");
        ListView list = screen.findViewById(R.id.listView);
        // The dialog value shows in every row exactly as typed, decimal included.
        assertEquals("250.5", ((TextView) row(list, 3).findViewById(R.id.text_power)).getText().toString());

        screen.findViewById(R.id.buttonConfirm).performClick();
        waitForToast(R.string.power_set_success);
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            // The ECU receives 250 for 250.5, so the fraction is dropped on the way to the
            // inverters.
            assertEquals(250, inverter.maxPower);
        }

        screen.findViewById(R.id.buttonClear).performClick();
        waitForToast(R.string.col_82);
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            // After Clear, every inverter is back to 65535.
            assertEquals(65535, inverter.maxPower);
        }

        // the dialog again after the clear still fills the inverters' rows
        enterForAll(screen, "300");
        // Row 3 must still carry inverter 3's UID after the clear, not only the new power value.
        assertEquals(ecu.inverters.get(3).uid, ((TextView) row(list, 3).findViewById(R.id.text_uid)).getText().toString());
        assertEquals("300", ((TextView) row(list, 3).findViewById(R.id.text_power)).getText().toString());
    }

    @Test
    public void draggingTheListWithNoFieldFocusedAndAFailedRefreshLeaveTheScreenUsable() throws Exception {
        MaxPower screen = start();
        final ListView list = screen.findViewById(R.id.listView);
        // Nothing is focused at the start, so the drag below runs the list's touch handling with
        // no field to unfocus. The test only needs it not to throw.
        assertNull(screen.getCurrentFocus());
        // A down, a 190-pixel move (y 10 to 200) and an up, all at x = 10, make one vertical drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 200, 0));

        // With the ECU stopped, the pull-to-refresh must end in the read_error toast.
        ecu.stop();
        ((SmartRefreshLayout) screen.findViewById(R.id.refLayout)).autoRefresh();
        waitWithClock(() -> RuntimeEnvironment.getApplication().getString(R.string.read_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed refresh, no rows from the earlier read remain for a power to be typed
        // into.
        assertEquals(0, list.getChildCount());   // no stale rows left to type into
    }

    @Test
    public void aFieldTappedOnAReusedRowKeepsTheFocusAfterARedraw() throws Exception {
        MaxPower screen = start();
        ListView list = screen.findViewById(R.id.listView);
        // the first row's view, reused for the second row, is tapped
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        // Only an ACTION_UP is sent, the end of a tap on the field.
        reused.findViewById(R.id.text_power).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ((PowerAdapter) list.getAdapter()).notifyDataSetChanged();
        // The main looper is idled so the list lays out again after the data change.
        shadowOf(Looper.getMainLooper()).idle();
        // Focus must follow the tapped row, position 1, rather than stay with the recycled view
        // object.
        assertTrue(list.getChildAt(1).findViewById(R.id.text_power).isFocused());
    }

    /** The message of the error dialog now showing; the dialog is closed with its OK button. */
    private static String errorShown() {
        // The latest dialog must be showing. Its positive button must close it, so the next check
        // starts with no dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        return message;
    }

    @Test
    public void limitsOutsideTwentyToFiveHundredWattsAreRefusedAndOneRowIsSetAlone() throws Exception {
        MaxPower screen = start();
        String outOfRange = RuntimeEnvironment.getApplication().getString(R.string.error);
        // 19.9 is just under the 20 W floor, so the set-all dialog refuses it.
        enterForAll(screen, "19.9");
        assertEquals(outOfRange, errorShown());

        ListView list = screen.findViewById(R.id.listView);
        EditText first = list.getChildAt(0).findViewById(R.id.text_power);
        // The field is focused first, as a tap would do, before the out-of-range 600 is typed.
        first.requestFocus();
        first.setText("600");
        screen.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(outOfRange, errorShown());
        // The refused send leaves inverter 0 at 65535.
        assertEquals(65535, ecu.inverters.get(0).maxPower);

        // An in-range value on this one row is sent for inverter 0 alone; inverter 1 keeps 65535.
        first.setText("300");
        screen.findViewById(R.id.buttonConfirm).performClick();
        waitForToast(R.string.power_set_success);
        assertEquals(300, ecu.inverters.get(0).maxPower);
        assertEquals(65535, ecu.inverters.get(1).maxPower);
    }
}
