/*
 * Drives the Data tab of MainActivity under Robolectric against the ecu fixture from
 * EcuScreenTest. The tests cover the inverter grid and its detail dialog, the power curve for a
 * picked date, the week, month and year energy bars and their gaps, a reply that arrives after the
 * activity is destroyed, and the grid's divider decoration. Expected values are fetched again
 * through a separate EcuClient, so the screen is compared with what the ECU reports. Asynchronous
 * replies are awaited with waitFor, short sleeps and idling the main looper.
 */
package com.elbetia.ecu_r;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Data tab of the main screen (inverter grid and details, power curve, energy bars). */
@RunWith(RobolectricTestRunner.class)
public class DataFragmentTest extends EcuScreenTest {

    /** MainActivity opened on the Data tab, as fragment_flag 1 does. */
    private View openDataTab() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fragment_flag", 1);
        // setup() takes the activity through create, start and resume, so the fragment views exist
        // when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no DataFragment");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsTheInvertersAndATapShowsOneInverter() throws Exception {
        View data = openDataTab();
        final RecyclerView grid = data.findViewById(R.id.gridview);
        // three 4-panel and three 2-panel inverters, each block padded to whole rows of the 8-column grid
        waitFor(() -> grid.getAdapter().getItemCount() == 8 && grid.getChildCount() == 8);
        // The header time must be in yyyy-MM-dd HH:mm:ss form.
        assertTrue(text(data, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Position 0 is the first 4-panel tile.
        View quad = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("806000012342", text(quad, R.id.q_id_text));
        assertTrue(text(quad, R.id.quad_text_4).matches("\\d+"));
        // Position 4 is the first 2-panel tile, so the 4-panel block takes positions 0 to 3: three
        // inverters and one filler.
        assertEquals("012341", text(grid.findViewHolderForAdapterPosition(4).itemView, R.id.d_id_text));
        // Position 7 is the filler at the end of the 2-panel block, and its container is hidden.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.dual_container).getVisibility());

        quad.performClick();
        // Idling runs the click handler so the detail dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof DeviceInfoDialog);
        // A 4-panel inverter opens the dialog on its Qs1500 panel.
        assertEquals(View.VISIBLE, details.findViewById(R.id.sharedPanelQs1500).getVisibility());
        assertEquals("806000012342", text(details.getWindow().getDecorView(), R.id.QsidText));
        // The dialog's panel-1 power must equal the tile's first value with " W" appended.
        assertEquals(text(quad, R.id.quad_text_1) + " W", text(details.getWindow().getDecorView(), R.id.Qsp1Text));
        assertEquals("50.0 Hz", text(details.getWindow().getDecorView(), R.id.QsfreqText));
        // the text stands out from the dialog's background
        ColorDrawable background = (ColorDrawable) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        assertNotEquals(background.getColor(), ((TextView) details.findViewById(R.id.QsidText)).getCurrentTextColor());
    }

    @Test
    public void powerChartShowsTheEcuPointsOfAPickedDate() throws Exception {
        View data = openDataTab();
        // Switches to the power page and waits for its first load to finish before a date is
        // picked.
        data.findViewById(R.id.action_graph).performClick();
        final SwipeRefreshLayout refresh = data.findViewById(R.id.power_refresh);
        waitFor(() -> !refresh.isRefreshing());

        // Yesterday is picked so the chart has to reload for a date other than the one already
        // shown.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        data.findViewById(R.id.dateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The ECU is queried with a yyyyMMdd date, while the screen shows yyyy-MM-dd.
        String date = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
        final List<Map<String, Object>> points = new EcuClient().getPowerData(date);
        final LineChart chart = data.findViewById(R.id.chart);
        // Done only when the line holds as many entries as the ECU returned points; comparing the
        // count alone would pass on today's data if the two counts matched.
        waitFor(() -> !refresh.isRefreshing() && shown(chart).getDataSets().get(0).getEntryCount() == points.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), text(data, R.id.chart_date));
        List<Entry> entries = shown(chart).getDataSets().get(0).getValues();
        // Needs at least 151 points for that day; point 150 must keep its power value as the
        // entry's y.
        assertEquals(Float.valueOf(points.get(150).get("power").toString()), entries.get(150).getY(), 0);
        // An x value of 0 must be labelled as the start of the day.
        assertEquals("00:00", chart.getXAxis().getValueFormatter().getFormattedValue(0, chart.getXAxis()));
    }

    @Test
    public void aReplyAfterTheScreenIsClosedIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment_flag", 1)).setup();
        // With fragment_flag 1 the first fragment is taken to be the Data fragment.
        final Fragment data = controller.get().getSupportFragmentManager().getFragments().get(0);
        data.getView().findViewById(R.id.action_graph).performClick();
        controller.pause().stop().destroy();   // the user leaves while the power curve is asked for
        // Waits until the background request has stored its reply in the fragment's powerData
        // field.
        waitFor(() -> ReflectionHelpers.getField(data, "powerData") != null);
        Thread.sleep(200);
        // The sleep and the idle let any UI update posted with the reply run; the test fails if
        // that update throws on the detached fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data.isAdded());
    }

    /** The data that the chart view was last given to draw. */
    private static <D extends ChartData<?>> D shown(Chart<D> chart) {
        // Reads the chart's private data field, so a new setData call can be told apart by
        // reference even when the contents are alike.
        return ReflectionHelpers.getField(chart, "data");
    }

    /** Opens the energy page; its first (week) load is asked twice, by the bottom bar and by the spinner's first selection. */
    private static void openEnergyPage(View data) throws Exception {
        data.findViewById(R.id.action_energy).performClick(); // the pager adds the page at once; replies come on idle
        final BarChart chart = data.findViewById(R.id.energy_chart);
        // The data shown before the first reply is kept so its replacement can be detected.
        final BarData placeholder = shown(chart);
        final SwipeRefreshLayout refresh = data.findViewById(R.id.energy_refresh);
        waitFor(() -> shown(chart) != placeholder && !refresh.isRefreshing());
        // The sleep gives the second week request time to start; the next wait lets it finish, so
        // it cannot overwrite the chart after a later spinner change.
        Thread.sleep(500);
        waitFor(() -> !refresh.isRefreshing());
    }

    /** Picks the period in the spinner; returns the bars once the ECU's reply is drawn. */
    private static List<? extends Entry> energyBars(View data, int period, int bars) throws Exception {
        final BarChart chart = data.findViewById(R.id.energy_chart);
        // Captured before the selection so only a newly drawn reply ends the wait.
        final BarData shown = shown(chart);
        ((Spinner) data.findViewById(R.id.typeSpinner)).setSelection(period);
        // Waits for new data with the expected number of bars and for refreshing to stop.
        waitFor(() -> shown(chart) != shown && shown(chart).getDataSets().get(0).getEntryCount() == bars
                && !((SwipeRefreshLayout) data.findViewById(R.id.energy_refresh)).isRefreshing());
        return shown(chart).getDataSets().get(0).getValues();
    }

    @Test
    public void energyBarsForWeekMonthAndYear() throws Exception {
        View data = openDataTab();
        openEnergyPage(data);
        EcuClient client = new EcuClient();
        // Indexed by spinner position: 0 is the week with 7 bars, 1 the month with 31 and 2 the
        // year with 12.
        int[] bars = {7, 31, 12};
        // Starts at 1 because the spinner is already on 0 after opening, and selecting the current
        // position would not fire a new load.
        for (int period : new int[]{1, 2, 0}) {
            List<? extends Entry> entries = energyBars(data, period, bars[period]);
            // The period is sent as "00", "01" or "02", and only the first bar is compared.
            float first = Float.valueOf(client.getEnergyData("0" + period).get(0).get("energy").toString());
            // the stand-in samples each day from the current second, so a second reading may differ in the last digit
            assertEquals(first, entries.get(0).getY(), first / 1000 + 0.01f);
        }
    }

    @Test
    public void daysWithoutDataGetAPlaceholderBar() throws Exception {
        ecu.clockOffset = -2 * 86400000L; // the ECU's newest record is from two days ago
        View data = openDataTab();
        openEnergyPage(data);
        List<? extends Entry> entries = shown((BarChart) data.findViewById(R.id.energy_chart)).getDataSets().get(0).getValues();
        // The week still has seven bars, with x values 0 to 6 in order, even though the last days
        // have no records.
        assertEquals(7, entries.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(i, entries.get(i).getX(), 0);
        }
        assertTrue(entries.get(0).getY() > 0);
        // The last two bars, for the two days after the newest record, are zero-height
        // placeholders.
        assertEquals(0, entries.get(5).getY(), 0);
        assertEquals(0, entries.get(6).getY(), 0);
    }

    @Test
    public void theLastGridRowHasNoBottomDivider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Three columns and four items give a full first row and a last row holding only item 3.
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        // The last constructor argument is the divider height checked below.
        list.addItemDecoration(new DividerItemDecoration(activity, Color.GRAY, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        activity.setContentView(list);
        // Idling lets the list lay out its children before their decorations are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        // A first-row item gets a 3-pixel bottom divider, while the single item in the last row
        // gets none.
        assertEquals(3, layout.getBottomDecorationHeight(list.getChildAt(0)));
        assertEquals(0, layout.getBottomDecorationHeight(list.getChildAt(3)));
    }
}
