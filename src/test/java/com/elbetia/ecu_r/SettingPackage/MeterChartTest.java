/*
 * Drives the meter chart screen from the meter menu and reads back the chart models that its two
 * fragments hand to their chart views. The first fragment holds the day's line chart and the
 * second the period bar chart. chart() pulls the model out of a fragment's view by reflection, so
 * each assertion sees what was last drawn. Each test first sets the ECU clock to noon, which fixes
 * how many five-minute points the day holds. The first test changes the bar chart's period and
 * date through its picker dialogs; the second stops the ECU and checks the placeholder labels and
 * the failure toast.
 */
package com.elbetia.ecu_r.SettingPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elbetia.ecu_r.EcuScreenTest;
import com.elbetia.ecu_r.R;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AASeriesElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The meter's real-time line chart for a date and its statistics bar chart for a period. */
@RunWith(RobolectricTestRunner.class)
public class MeterChartTest extends EcuScreenTest {

    /**
     * Runs before every test, so the day's line chart always ends at 12:00 on the ECU clock.
     */
    @Before
    public void noonOnTheEcuClock() {
        setEcuClockToNoon();
    }

    /** The model that the fragment's chart view was last given to draw. */
    private static AAChartModel chart(Fragment fragment) {
        // Reads the private field "model" of photovoltaic_chart_view by reflection; the fragment's
        // view must already exist, so this only works once the activity is set up.
        return ReflectionHelpers.getField(fragment.getView().findViewById(R.id.photovoltaic_chart_view), "model");
    }

    @Test
    public void lineChartShowsTheDayAndBarChartThePickedPeriod() throws Exception {
        // The chart screen is reached the way a user reaches it: the menu's chart button starts
        // it, and the intent it started is used to build MeterChartActivity.
        MeterMenuActivity menu = Robolectric.buildActivity(MeterMenuActivity.class).setup().get();
        menu.findViewById(R.id.pc_button_chart).performClick();
        MeterChartActivity activity = Robolectric.buildActivity(MeterChartActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Fragment order in the manager decides which is which: index 0 is the line chart, index 1
        // the bar chart.
        final Fragment line = activity.getSupportFragmentManager().getFragments().get(0);
        final Fragment bar = activity.getSupportFragmentManager().getFragments().get(1);

        // from midnight to the ECU's noon, every 5 minutes: meter 1, total and meter 2 per phase
        waitWithClock(() -> chart(line).categories.length == 145);
        // Worked count: 12 hours × 12 five-minute steps = 144 steps, plus 1 for 00:00 itself,
        // gives 145 labels, so index 144 is 12:00.
        AAChartModel model = chart(line);
        assertEquals("00:00", model.categories[0]);
        assertEquals("12:00", model.categories[144]);
        // Only phase A is pinned down by index here: meter 1 at 0, total at 3 and meter 2 at 6.
        assertEquals(9, model.series.length);
        AASeriesElement meter1A = (AASeriesElement) model.series[0], totalA = (AASeriesElement) model.series[3],
                meter2A = (AASeriesElement) model.series[6];
        assertEquals("Meter 1 A", meter1A.name);
        // The total at the last point must equal meter 1 plus meter 2, within 0.001 for
        // floating-point rounding; data entries are boxed Doubles, hence the casts.
        assertEquals((Double) meter1A.data[144] + (Double) meter2A.data[144], (Double) totalA.data[144], 0.001);

        // weekly first; then pick "monthly" and a date
        waitWithClock(() -> chart(bar).categories.length == 7);
        // Tapping the period text opens a picker dialog; its NumberPicker tagged "options1" is set
        // to index 1, which the next assertion shows as "Monthly".
        bar.getView().findViewById(R.id.time_Text).performClick();
        Dialog periods = ShadowDialog.getLatestDialog();
        ((NumberPicker) periods.getWindow().getDecorView().findViewWithTag("options1")).setValue(1);
        // Submitting applies the pick, and the label changes at once, before the chart reloads.
        periods.getWindow().getDecorView().findViewWithTag("btnSubmit").performClick();
        assertEquals("Monthly", ((TextView) bar.getView().findViewById(R.id.time_Text)).getText().toString());
        // The date picker is submitted unchanged, which reloads the bar chart for the picked
        // period ending at the current date.
        bar.getView().findViewById(R.id.date_text).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("btnSubmit").performClick();

        // A monthly chart holds 30 day labels, the last being today's in MM-dd form, as the next
        // assertion checks.
        waitWithClock(() -> chart(bar).categories.length == 30);
        model = chart(bar);
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), model.categories[29]);
        // In the bar chart the series order is Meter 1 first and Total second.
        assertEquals("Meter 1", ((AASeriesElement) model.series[0]).name);
        assertEquals("Total", ((AASeriesElement) model.series[1]).name);
    }

    /**
     * Turns an "HH:mm" label into minutes after midnight, for example "12:05" gives 12 × 60 + 5 =
     * 725; it expects two-digit hours with the colon at index 2.
     */
    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void withoutAnswerTheLineChartShowsPlaceholdersEndingNow() throws Exception {
        // Stopping the ECU before the screen opens leaves every chart request unanswered.
        ecu.stop();
        MeterChartActivity activity = Robolectric.buildActivity(MeterChartActivity.class).setup().get();
        final Fragment line = activity.getSupportFragmentManager().getFragments().get(0);
        // The time is taken before and after the wait because the minute may change while the test
        // waits, so the last label may match either.
        String now = new SimpleDateFormat("HH:mm").format(new Date());

        waitWithClock(() -> chart(line).categories.length == 6);
        String[] labels = chart(line).categories;
        String latest = new SimpleDateFormat("HH:mm").format(new Date());
        // the last placeholder is the present time, five minutes after the one before it
        assertTrue(labels[5].equals(now) || labels[5].equals(latest));
        // Adding 1440 before the modulo keeps the step at 5 across midnight: "23:58" to "00:03"
        // gives (3 − 1438 + 1440) % 1440 = 5.
        assertEquals(5, (minutes(labels[5]) - minutes(labels[4]) + 1440) % 1440);
        // The failed download is also reported by a toast.
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }
}
