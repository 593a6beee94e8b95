/*
 * Tests the meter settings screen against the ECU's meter map: the values the screen saves and the
 * phase lists it reads and writes. Settings are loaded through EcuClient before each test. The
 * main test goes from the menu to MeterActivity, then to MeterPhaseConfActivity and back through
 * the activity result, then saves and waits for the ECU's map to change. The other tests check
 * that the screens refuse an empty or too-large export limit and a phase code of the wrong length.
 */
package com.elbetia.ecu_r.SettingPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.EcuScreenTest;
import com.elbetia.ecu_r.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Meter settings and assigning inverters to phases A, B and C. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest extends EcuScreenTest {

    @Before
    public void loadSettings() {
        // Loads the ECU settings before each screen is built, since the screens read them when
        // they start.
        new EcuClient().loadSettings();
    }

    @Test
    public void meterSettingsAndPhasesAreStoredOnTheEcu() throws Exception {
        // One inverter code is placed on phase B beforehand, so the summary should count one
        // there.
        ecu.meter.put("phase_b", "806000012342");
        MeterMenuActivity menu = Robolectric.buildActivity(MeterMenuActivity.class).setup().get();
        menu.findViewById(R.id.pc_button_info).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        final MeterActivity meter = Robolectric.buildActivity(MeterActivity.class, opened).setup().get();
        final TextView phases = meter.findViewById(R.id.textview_phase_summary);
        // The summary is filled in only after the ECU's answer arrives, so the test waits for "B:
        // 1".
        waitWithClock(() -> phases.getText().toString().contains("B: 1"));

        ((Switch) meter.findViewById(R.id.meter_switch)).setChecked(true);
        ((Switch) meter.findViewById(R.id.meter_zero_export_switch)).setChecked(true);
        ((EditText) meter.findViewById(R.id.edittext_zero_export)).setText("800");

        // the phase screen gets the ECU's lists and answers with result code 4
        meter.findViewById(R.id.btn_phase_configure).performClick();
        // The phase screen is started for a result; the recorded request holds the intent that
        // carries the ECU's lists.
        ShadowActivity.IntentForResult request = shadowOf(meter).getNextStartedActivityForResult();
        MeterPhaseConfActivity conf = Robolectric.buildActivity(MeterPhaseConfActivity.class, request.intent).setup().get();
        // The phase B code from the ECU appears in its field.
        assertEquals("806000012342", ((EditText) conf.findViewById(R.id.phase_b_meter)).getText().toString());
        ((EditText) conf.findViewById(R.id.phase_a_meter)).setText("806000012341806000012343");
        // Phase A gets two 12-digit codes typed back to back; the screen splits them into
        // "806000012341" and "806000012343", as the "a" extra shows.
        conf.findViewById(R.id.confirm).performClick();
        assertTrue(conf.isFinishing());
        assertEquals(4, shadowOf(conf).getResultCode());
        assertEquals(Arrays.asList("806000012341", "806000012343"), shadowOf(conf).getResultIntent().getStringArrayListExtra("a"));
        // Robolectric does not deliver the result by itself; receiveResult hands the phase
        // screen's result intent back to MeterActivity.
        shadowOf(meter).receiveResult(request.intent, 4, shadowOf(conf).getResultIntent());
        // Summary counts per phase after the return: two on A, one on B and none on C.
        assertEquals(meter.getString(R.string.meter_phase_summary, 2, 1, 0), phases.getText().toString());

        // Saving sends the switches, the limit and the phase lists; phase A is stored as one
        // comma-joined string.
        meter.findViewById(R.id.btn_save).performClick();
        waitWithClock(() -> "806000012341,806000012343".equals(ecu.meter.get("phase_a")));
        assertEquals("1", ecu.meter.get("meter_enable"));
        assertEquals("1", ecu.meter.get("zero_export"));
        assertEquals("800", ecu.meter.get("zero_export_power"));
        // Phase B, which was not edited, is still stored unchanged after the save.
        assertEquals("806000012342", ecu.meter.get("phase_b"));
    }

    @Test
    public void anEmptyOrTooLargeExportLimitIsRefused() throws Exception {
        final MeterActivity meter = Robolectric.buildActivity(MeterActivity.class).setup().get();
        final EditText limit = meter.findViewById(R.id.edittext_zero_export);
        // Waiting until the field shows "0" means the ECU's answer has reached the screen before
        // the test edits it.
        waitWithClock(() -> "0".equals(limit.getText().toString()));
        ((Switch) meter.findViewById(R.id.meter_switch)).setChecked(true);
        ((Switch) meter.findViewById(R.id.meter_zero_export_switch)).setChecked(true);

        // An empty limit is caught before anything is sent.
        limit.setText("");
        meter.findViewById(R.id.btn_save).performClick();
        assertEquals(meter.getString(R.string.some_field_empty), latestDialogMessage());
        // A limit of 70000 is outside the accepted range, and the dialog message says so.
        limit.setText("70000");
        meter.findViewById(R.id.btn_save).performClick();
        assertEquals(meter.getString(R.string.value_outofrange), latestDialogMessage());
        // Neither refused save reached the ECU, so meter_enable is still "0".
        assertEquals("0", ecu.meter.get("meter_enable"));
    }

    @Test
    public void aPhaseCodeThatIsNotTwelveDigitsIsRefused() {
        MeterPhaseConfActivity conf = Robolectric.buildActivity(MeterPhaseConfActivity.class).setup().get();
        ((EditText) conf.findViewById(R.id.phase_c_meter)).setText("8060000123411");
        // Thirteen digits cannot be split into 12-digit codes, so confirm is refused: the activity
        // stays open and a dialog asks for the codes to be checked.
        conf.findViewById(R.id.confirm).performClick();
        assertFalse(conf.isFinishing());
        assertEquals(conf.getString(R.string.toast_check_serial_codes), latestDialogMessage());
    }
}
