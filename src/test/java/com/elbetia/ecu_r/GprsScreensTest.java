package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.elbetia.standin.EcuStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39 (GPRS status) and 40 (GPRS switch). */
@RunWith(RobolectricTestRunner.class)
public class GprsScreensTest {

    private EcuStandIn ecu;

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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void job39_showsTheGprsLinkWithItsAddresses() throws Exception {
        ecu.gprsSwitch = "2";
        final GprsActivity screen = Robolectric.buildActivity(GprsActivity.class).setup().get();
        waitFor(() -> "10.64.12.7".equals(((TextView) screen.findViewById(R.id.ip)).getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gprs_details).getVisibility());
        assertEquals("8.8.8.8", ((TextView) screen.findViewById(R.id.dns_2)).getText().toString());
    }

    @Test
    public void aGprsLinkThatIsOffOrAnotherEcuShowsNoAddresses() throws Exception {
        final GprsActivity off = Robolectric.buildActivity(GprsActivity.class).setup().get();
        waitFor(() -> ((TextView) off.findViewById(R.id.gprs_status)).getCompoundDrawables()[2] != null);
        assertEquals(View.GONE, off.findViewById(R.id.gprs_details).getVisibility());

        new EcuClient().loadSettings();
        ecu.ecuId = "216000099999";
        GprsActivity other = Robolectric.buildActivity(GprsActivity.class).setup().get();
        final String wrongId = other.getString(R.string.error_ecuid);
        waitFor(() -> wrongId.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job40_turnsGprsOnAfterConfirming() throws Exception {
        final GprsSwitch screen = Robolectric.buildActivity(GprsSwitch.class).setup().get();
        final Switch gprs = screen.findViewById(R.id.gprs_switch);
        waitFor(() -> gprs.getVisibility() == View.VISIBLE);
        assertFalse(gprs.isChecked());

        gprs.setPressed(true);
        gprs.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String changed = screen.getString(R.string.change_success);
        waitFor(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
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
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gprs.isChecked());
        assertEquals("1", ecu.gprsSwitch);

        ecu.gprsSwitch = "0";
        GprsSwitch none = Robolectric.buildActivity(GprsSwitch.class).setup().get();
        final Switch hidden = none.findViewById(R.id.gprs_switch);
        waitFor(() -> hidden.getVisibility() == View.GONE);
    }
}
