/*
 * Runs the rapid-shutdown screen against the ECU. It shuts down one ticked module, restarts all
 * modules, and checks the list's order and colours. It also covers a shutdown sent while the list
 * is still loading, where both replies must land. Each ECU inverter's rsd field shows the result:
 * "01" for shut down, "00" for running.
 */
package com.elbetia.ecu_r;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elbetia.standin.EcuStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RSDShutDownTest extends EcuScreenTest {

    private RSDShutDown start() throws Exception {
        // Opens the screen and waits until its list holds the ECU's six inverters.
        return startListed(RSDShutDown.class, R.id.listView_listitem, 6);
    }

    private static void clickAndWaitForSuccess(RSDShutDown screen, int button) throws Exception {
        // Clearing toasts first keeps an earlier success toast from satisfying this wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        waitForToast(R.string.setting_succeeded);
    }

    @Test
    public void shutsDownTheSelectedModuleThenStartsAll() throws Exception {
        RSDShutDown screen = start();
        ListView list = screen.findViewById(R.id.listView_listitem);
        ((CheckBox) row(list, 2).findViewById(R.id.checkbox)).performClick();
        clickAndWaitForSuccess(screen, R.id.shutdown);
        assertEquals("01", ecu.inverters.get(2).rsd);
        assertEquals("00", ecu.inverters.get(3).rsd);

        ((CheckBox) screen.findViewById(R.id.selectAll)).performClick();
        // selectAll ticks every row, so Start must reset each inverter to "00".
        clickAndWaitForSuccess(screen, R.id.start);
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            assertEquals("00", inverter.rsd);
        }
    }

    @Test
    public void aShutdownSentWhileTheListLoadsKeepsBothReplies() throws Exception {
        RSDShutDown screen;
        // The screen is built and Shutdown is clicked inside the lock, so the list request and the
        // shutdown are both sent before either is answered.
        synchronized (ecu) { // the stand-in answers neither request until both are sent
            screen = Robolectric.buildActivity(RSDShutDown.class).setup().get();
            ((CheckBox) screen.findViewById(R.id.selectAll)).performClick();
            screen.findViewById(R.id.shutdown).performClick();
        }
        Handler handler = ReflectionHelpers.getField(screen, "handler");
        queued(handler, 0);
        queued(handler, 1);
        // Idling after both replies are handled lets the screen show the list and the toast before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((ListView) screen.findViewById(R.id.listView_listitem)).getAdapter().getCount());
        assertEquals(screen.getString(R.string.setting_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shutDownModulesComeFirstInOrangeAndUnreachableOnesLastInGrey() throws Exception {
        ecu.inverters.get(4).rsd = "01";
        ecu.inverters.get(1).rsd = "01";
        // Inverters 1 and 4 are shut down. Channel "11" on inverter 0 makes it the unreachable one
        // that the test expects last.
        ecu.inverters.get(0).channel = "11";
        ListView list = start().findViewById(R.id.listView_listitem);
        EditText first = row(list, 0).findViewById(R.id.code);
        assertEquals("806000012342", first.getText().toString());
        assertEquals(Color.parseColor("#EB7203"), first.getCurrentTextColor());
        // Shut-down modules come first in ECU order, so inverter 4 follows inverter 1, and then
        // inverter 2 starts the running group.
        assertEquals("806000012345", ((EditText) row(list, 1).findViewById(R.id.code)).getText().toString());
        assertEquals("806000012343", ((EditText) row(list, 2).findViewById(R.id.code)).getText().toString());
        EditText last = row(list, 5).findViewById(R.id.code);
        assertEquals("806000012341", last.getText().toString());
        assertEquals(Color.parseColor("#AEAEAE"), last.getCurrentTextColor());
    }
}
