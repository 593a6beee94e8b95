/*
 * Checks the memory screen: the KB figure it shows follows the ECU's install time and is read
 * again on Query. A reply from another ECU, or no reply at all, gives the matching toast.
 */
package com.elbetia.ecu_r;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The ECU's memory in KB. */
@RunWith(RobolectricTestRunner.class)
public class QueryMemoryTest extends EcuScreenTest {

    @Test
    public void showsTheMemoryInKbAndRefreshes() throws Exception {
        // An install age of ten days and one second reads as 872KB. Moving the install time one
        // more day (86400000 ms) back makes the next query read 884KB.
        ecu.installed = System.currentTimeMillis() - 10 * 86400000L - 1000;
        QueryMemory screen = Robolectric.buildActivity(QueryMemory.class).setup().get();
        final TextView memory = screen.findViewById(R.id.memory_text);
        waitFor(() -> "872KB".equals(memory.getText().toString()));

        ecu.installed -= 86400000L;
        screen.findViewById(R.id.query_button).performClick();
        waitFor(() -> "884KB".equals(memory.getText().toString()));
    }

    @Test
    public void aWrongEcuIdOrNoReplyIsReported() throws Exception {
        answerAsAnotherEcu();
        QueryMemory screen = Robolectric.buildActivity(QueryMemory.class).setup().get();
        waitForToast(R.string.error_ecuid);

        ecu.stop();
        screen.findViewById(R.id.query_button).performClick();
        waitForToast(R.string.config_getting_failed_text);
        // Both reads in this test failed, so the memory field never received a value.
        assertEquals("", ((TextView) screen.findViewById(R.id.memory_text)).getText().toString());
    }
}
