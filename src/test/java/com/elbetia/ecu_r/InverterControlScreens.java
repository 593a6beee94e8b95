package com.elbetia.ecu_r;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elbetia.standin.EcuStandIn;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the issue-7 screen tests: an ECU stand-in on a free port, and waiting for the screens' workers. */
public abstract class InverterControlScreens {

    protected EcuStandIn ecu;

    @Before
    public void startEcu() throws Exception {
        ecu = new EcuStandIn();
        EcuClient.host = "127.0.0.1";
        EcuClient.port = ecu.start(0);
    }

    @After
    public void stopEcu() {
        ecu.stop();
    }

    /** Runs the main looper until the condition holds (the worker thread has posted its reply). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    /** The row view the list's adapter binds for a position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
