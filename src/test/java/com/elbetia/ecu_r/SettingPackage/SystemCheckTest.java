/*
 * Runs the system self-check screens against the ECU and reads each result icon by the resource it
 * was created from. The ECU's model and version, set before the settings are loaded, choose the
 * path. The older firmware and the ECU-R RS version run the chained SystemCheckActivity, where a
 * failing step shows a dialog and its positive button moves on to the next step.
 * SystemCheckPlusActivity lists the reported warnings and enables its check button when it has
 * finished. Every test loads settings through EcuClient after changing the ECU and before building
 * the activity.
 */
package com.elbetia.ecu_r.SettingPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.EcuScreenTest;
import com.elbetia.ecu_r.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The system self-check in both variants, against the ECU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SystemCheckTest extends EcuScreenTest {

    @Before
    public void noonOnTheEcuClock() {
        // noon on the ECU clock, so the panels produce power
        setEcuClockToNoon();
    }

    /**
     * Returns the resource id the view's drawable was created from, so tests compare it with
     * R.mipmap ids; the drawable must already be set, hence the null checks in the waits.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void olderFirmwareRunsTheChainedCheckAndAllPasses() throws Exception {
        // This firmware string takes the chained check with the ECU flag step shown.
        ecu.version = "ECU-C-Z C1.1.3";
        new EcuClient().loadSettings();
        final SystemCheckActivity activity = Robolectric.buildActivity(SystemCheckActivity.class).setup().get();
        final ImageView panels = activity.findViewById(R.id.iv_syscheck_status5);

        // Status 5, the panels, is awaited as the last step; once it shows success, the earlier
        // steps 1, 4 and 3 are checked.
        waitWithClock(() -> panels.getDrawable() != null && icon(panels) == R.mipmap.check_success);
        assertEquals(R.mipmap.check_success, icon((ImageView) activity.findViewById(R.id.iv_syscheck_status1)));
        // the ECU-C-Z model needs the ECU flag step, which the stand-in passes
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_check_ecuUpdate).getVisibility());
        assertEquals(R.mipmap.check_success, icon((ImageView) activity.findViewById(R.id.iv_syscheck_status4)));
        assertEquals(R.mipmap.check_success, icon((ImageView) activity.findViewById(R.id.iv_syscheck_status3)));
        // When all steps pass, the check ends with a dialog saying so.
        assertEquals(activity.getString(R.string.check_all_passed), latestDialogMessage());
    }

    @Test
    public void anAbnormalEcuAndAShutDownInverterAreReportedAndItsPanelsWithoutGrid() throws Exception {
        ecu.version = "ECU-C-Z C1.1.3";
        // With health "0" and rsd "01" on the inverter at index 2, the test expects the
        // ECU-abnormal and the inverter-offline messages in turn.
        ecu.health = "0";
        ecu.inverters.get(2).rsd = "01";
        new EcuClient().loadSettings();
        final SystemCheckActivity activity = Robolectric.buildActivity(SystemCheckActivity.class).setup().get();
        final ImageView update = activity.findViewById(R.id.iv_syscheck_status4);
        final ImageView inverters = activity.findViewById(R.id.iv_syscheck_status3);

        // the ECU flag step fails; confirming goes on to the inverters
        waitWithClock(() -> update.getDrawable() != null && icon(update) == R.mipmap.check_error);
        assertEquals(activity.getString(R.string.check_msg_ecu_abnormal), latestDialogMessage());
        // The next step is awaited only after the error dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitWithClock(() -> icon(inverters) == R.mipmap.check_error);
        assertEquals(activity.getString(R.string.check_msg_inverter_offline), latestDialogMessage());
        // confirming goes on to the panels: the offline inverter reports no power and no grid voltage
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        final ImageView panels = activity.findViewById(R.id.iv_syscheck_status5);
        waitWithClock(() -> icon(panels) == R.mipmap.check_error);
        // The panel step then fails with the grid message.
        assertEquals(activity.getString(R.string.check_msg_grid_abnormal), latestDialogMessage());
    }

    @Test
    public void ecuInfoWithoutInverterCountsFailsTheInverterStepAndFreesTheScreen() throws Exception {
        // With inverterCounts false, the ECU info carries no inverter counts, and the inverter
        // step fails with the no-inverter message.
        ecu.inverterCounts = false;
        new EcuClient().loadSettings();
        final SystemCheckActivity activity = Robolectric.buildActivity(SystemCheckActivity.class).setup().get();
        final ImageView inverters = activity.findViewById(R.id.iv_syscheck_status3);

        waitWithClock(() -> inverters.getDrawable() != null && icon(inverters) == R.mipmap.check_error);
        assertEquals(activity.getString(R.string.check_msg_no_inverter), latestDialogMessage());
        // After the failure the back key must close the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoPartEcuRVersionsRunBothChecks() throws Exception {
        // ECU-R RS model and version; this runs SystemCheckActivity with the ECU flag row GONE.
        ecu.model = "ECU_R_RS_";
        ecu.version = "ECU_R_RS_1.2";
        new EcuClient().loadSettings();
        final SystemCheckActivity activity = Robolectric.buildActivity(SystemCheckActivity.class).setup().get();
        final ImageView panels = activity.findViewById(R.id.iv_syscheck_status5);
        waitWithClock(() -> panels.getDrawable() != null && icon(panels) == R.mipmap.check_success);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_check_ecuUpdate).getVisibility());

        ecu.model = "ECU_R_PRO_";
        ecu.version = "ECU_R_PRO_1.2";
        // The settings are loaded again after the model changes, so the PRO screen sees the new
        // model.
        new EcuClient().loadSettings();
        final SystemCheckPlusActivity plus = Robolectric.buildActivity(SystemCheckPlusActivity.class).setup().get();
        final View check = plus.findViewById(R.id.checkButton);
        // The check button being enabled again marks the end of the Plus check.
        waitWithClock(check::isEnabled);
        assertEquals(R.mipmap.check_success, icon((ImageView) plus.findViewById(R.id.ecu_status_result)));
    }

    @Test
    public void recentFirmwareListsTheWarningsTheEcuReports() throws Exception {
        ecu.ecuWarningInfo = "000000000005";          // byte 5, bits 0 and 2
        ecu.inverters.get(1).warning = "800000000000"; // byte 0, bit 7
        new EcuClient().loadSettings();
        final SystemCheckPlusActivity activity = Robolectric.buildActivity(SystemCheckPlusActivity.class).setup().get();
        final View check = activity.findViewById(R.id.checkButton);

        waitWithClock(check::isEnabled);
        RecyclerView ecuList = activity.findViewById(R.id.ecu_warning_list);
        RecyclerView inverterList = activity.findViewById(R.id.inverter_warning_list);
        // A RecyclerView creates no child rows until it is measured and laid out; measuring with
        // unspecified specs and laying out at 1000×1000 makes its rows exist for getChildAt.
        ecuList.measure(0, 0);
        ecuList.layout(0, 0, 1000, 1000);
        inverterList.measure(0, 0);
        inverterList.layout(0, 0, 1000, 1000);
        // The ECU list has one row, titled "ECU warnings", even though two bits are set.
        assertEquals(1, ecuList.getAdapter().getItemCount());
        assertEquals("ECU warnings", ((TextView) ecuList.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inverter_section).getVisibility());
        // An inverter row is its uid followed by the numbered warnings; byte 0 bit 7 shows as
        // "Warning 0-7".
        assertEquals(ecu.inverters.get(1).uid + "   1.Warning 0-7  ", ((TextView) inverterList.getChildAt(0)).getText().toString());

        // a tap on the ECU row shows the looked-up titles and suggestions
        ecuList.getChildAt(0).performClick();
        // Bits 0 and 2 of byte 5 (value 5) give two entries, listed from the higher bit down: 5-2
        // first, then 5-0, each with its suggestion.
        assertEquals("1.Warning 5-2\nSuggestion:Check ECU item 5-2\n\n2.Warning 5-0\nSuggestion:Check ECU item 5-0",
                latestDialogMessage());
        // Showing the dialog leaves the check button enabled.
        assertTrue(check.isEnabled());
    }
}
