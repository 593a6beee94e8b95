/*
 * Shows a three-page screen, kept in step with a bottom navigation bar: an inverter grid, a line
 * chart of power for one chosen day, and a bar chart of energy by week, month or year. Each
 * refresh method starts a background thread that calls EcuClient, stores the result in a field and
 * posts a message code to the handler. The handler stops that page's spinner and rebuilds the page
 * on the handler's thread. Inverter rows are copied into maps tagged with a panelNum, grouped and
 * padded by arrangeInverters, then sorted and shown in an 8-column grid whose span lookup reads
 * the same panelNum. The host activity must implement OnFragmentInteractionListener, or attaching
 * throws.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DataFragment extends Fragment {
    /**
     * Page indices follow the order in which initViews adds the pages, and onPageSelected assumes
     * the bottom menu items are in the same order.
     */
    private static final int PAGE_INVERTER = 0;
    private static final int PAGE_POWER = 1;
    private static final int PAGE_ENERGY = 2;

    /**
     * Message codes; each refresh method posts exactly one of these when its fetch returns.
     */
    private static final int GET_TABLE_DATA = 0;
    private static final int GET_GRAPH_DATA = 1;
    private static final int GET_ENERGY_DATA = 2;
    /**
     * PV_COLUMN serves both as a panelNum value and as a grid span width, because a panelNum of 4,
     * 2 or 1 is also the number of grid columns the item spans.
     */
    private static final int PV_COLUMN = 2;
    /**
     * Total grid width: with 8 columns, a panelNum-4 item fills half a row, a panelNum-2 item a
     * quarter and a panelNum-1 item an eighth.
     */
    private static final int PANEL_COLUMN = 8;
    /**
     * Marks a row whose group is still open; arrangeInverters replaces it with the most common
     * group's panelNum.
     */
    private static final int EMPTY_INVERTER = 0;
    /**
     * Written by the fetch thread and read by the handler only after the matching message arrives.
     */
    private List<Map<String,Object>> inverters;
    private List<Map<String,Object>> powerData;
    private List<Map<String,Object>> panelItems = new ArrayList<>();
    private List<Map<String,Object>> unassignedItems = new ArrayList<>();
    /**
     * The grid's current rows. The adapter, the span lookup and the click handler all index into
     * this list, so it must be the same list the adapter holds.
     */
    private List<Map<String,Object>> sortedItems = new ArrayList<>();
    private List<Map<String,Object>> energyData;
    /**
     * Expected to hold at least 14 characters laid out as yyyyMMddHHmmss, since the label is cut
     * from fixed offsets 0 to 14.
     */
    private String dateTime;
    /**
     * Day whose power data is requested, as yyyyMMdd; it starts as today and is changed by the
     * date picker.
     */
    private String selectedDate;
    /**
     * Energy range code taken from the spinner: "00" week, "01" month, "02" year.
     */
    private String queryType;
    private MenuItem selectedMenuItem;

    private InverterPanelAdapter inverterAdapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private BottomNavigationView bottomNav;
    private ViewPager viewPager;
    private View firstPage;
    private View secondPage;
    private View thirdPage;
    private List<View> pages;
    private SwipeRefreshLayout inverterRefresh;
    private SwipeRefreshLayout powerRefresh;
    private SwipeRefreshLayout energyRefresh;
    private LineChart powerChart;
    private TextView dateText;
    private TextView dateTimeLabel;
    private Button dateButton;
    private BarChart energyChart;
    private Spinner typeSpinner;
    private List<StringPair> spinnerItems;
    private ArrayAdapter<StringPair> spinnerAdapter;
    /**
     * One Description object shared by both charts, so each chart update sets its text just before
     * assigning it.
     */
    private Description description;

    /*從伺服器收到的訊息後要做相對應的事情*/
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the fragment has left its activity is dropped.
            if (!isAdded()) return;
            // Each case stops its own pull-to-refresh spinner first, so a failed fetch does not
            // leave the spinner turning.
            switch (msg.what){
                /*從伺服器取得逆變器資訊*/
                case GET_TABLE_DATA:
                    inverterRefresh.setRefreshing(false); // 停止更新

                    // A null list is reported as a failed fetch; an empty list falls through with
                    // no message and leaves the grid unchanged.
                    if (inverters!=null){ // 確認有無取得資料
                        if (!inverters.isEmpty()){ // 確認是否有正確資料
                            // The first row's match_status decides for the whole reply: "0"
                            // rebuilds the grid, "1" shows a failure toast, "2" empties the grid.
                            String match_status = inverters.get(0).get("match_status").toString();
                            if (match_status!=null&&match_status.equals("0"))
                            {
                                dateTime = inverters.get(0).get("date_time").toString();
                                // Reformats the compact yyyyMMddHHmmss stamp into "yyyy-MM-dd
                                // HH:mm:ss" for the last-refresh label.
                                dateTimeLabel.setText(dateTime.substring(0,4)+"-"+dateTime.substring(4,6)+"-"+dateTime.substring(6,8)+" "+dateTime.substring(8,10)+":"+dateTime.substring(10,12)+":"+dateTime.substring(12,14));
                                // All three lists are cleared so that a repeated refresh does not
                                // add the same inverters again.
                                panelItems.clear();
                                unassignedItems.clear();
                                sortedItems.clear();
                                for (int i = 0;i<inverters.size();i++){ // 將每一個逆變器存到panelItems裡面供recyclerview使用
                                    // Each server row is copied into a fresh map; "power" and
                                    // "grid_voltage" repeat the channel-1 values, and "panel"
                                    // starts at "-1".
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("ecu_model",inverters.get(i).get("ecu_model"));//ECU型號
                                    data.put("inverter_id",inverters.get(i).get("inverter_id"));//逆變器id
                                    data.put("panel", "-1");
                                    data.put("inverter_type",inverters.get(i).get("inverter_type"));//逆變器型號
                                    data.put("grid_frequency",inverters.get(i).get("grid_frequency"));//電網頻率
                                    data.put("temperature",inverters.get(i).get("temperature"));//溫度
                                    data.put("power",inverters.get(i).get("power_1"));
                                    data.put("grid_voltage",inverters.get(i).get("grid_voltage_1"));
                                    data.put("power_1",inverters.get(i).get("power_1"));
                                    data.put("grid_voltage_1",inverters.get(i).get("grid_voltage_1"));
                                    data.put("power_2",inverters.get(i).get("power_2"));
                                    data.put("grid_voltage_2",inverters.get(i).get("grid_voltage_2"));
                                    data.put("power_3",inverters.get(i).get("power_3"));
                                    data.put("grid_voltage_3",inverters.get(i).get("grid_voltage_3"));
                                    data.put("power_4",inverters.get(i).get("power_4"));
                                    data.put("date_time",inverters.get(i).get("date_time"));
                                    data.put("equipment_status",inverters.get(i).get("equipment_status"));
                                    data.put("mos_status",inverters.get(i).get("mos_status"));
                                    data.put("rapid_shutdown_status",inverters.get(i).get("rapid_shutdown_status"));
                                    data.put("pv1_status",inverters.get(i).get("pv1_status"));
                                    data.put("pv2_status",inverters.get(i).get("pv2_status"));
                                    data.put("off_times",inverters.get(i).get("off_times"));
                                    data.put("shutdown_num",inverters.get(i).get("shutdown_num"));
                                    data.put("pv1_voltage",inverters.get(i).get("pv1_voltage"));
                                    data.put("pv2_voltage",inverters.get(i).get("pv2_voltage"));
                                    data.put("pv1_electricity",inverters.get(i).get("pv1_electricity"));
                                    data.put("pv2_electricity",inverters.get(i).get("pv2_electricity"));
                                    data.put("pv_output_voltage",inverters.get(i).get("pv_output_voltage"));
                                    data.put("pv_output_electricity",inverters.get(i).get("pv_output_electricity"));
                                    data.put("pv_output_power",inverters.get(i).get("pv_output_power"));
                                    data.put("rssi",inverters.get(i).get("rssi"));
                                    data.put("pv1_energy",inverters.get(i).get("pv1_energy"));
                                    data.put("pv2_energy",inverters.get(i).get("pv2_energy"));
                                    data.put("pv_output_energy",inverters.get(i).get("pv_output_energy"));
                                    data.put("mos_close_num",inverters.get(i).get("mos_close_num"));
                                    data.put("version",inverters.get(i).get("version"));
                                    data.put("machine_code",inverters.get(i).get("machine_code"));
                                    data.put("temperature_rs",inverters.get(i).get("temperature_rs"));

                                    // Rewrites machine_code on the server row, not on the copy,
                                    // which already holds "00". The new value only steers the
                                    // grouping below: an id starting "611" or "601" becomes "02"
                                    // or "01" and lands in the panelNum-2 branch. This needs an
                                    // inverter_id of at least three characters.
                                    if (inverters.get(i).get("machine_code")!=null&&inverters.get(i).get("machine_code").toString().equals("00")){
                                        if (inverters.get(i).get("inverter_id").toString().substring(0,3).equals("611")){
                                            inverters.get(i).put("machine_code","02");
                                        }else if(inverters.get(i).get("inverter_id").toString().substring(0,3).equals("601")){
                                            inverters.get(i).put("machine_code","01");
                                        }
                                    }

                                    // 依據逆變器型號決定panelNum
                                    if (inverters.get(i).get("inverter_type")!=null&&(inverters.get(i).get("inverter_type").toString().equals("02")||inverters.get(i).get("inverter_type").toString().equals("03"))) {
                                        data.put("panelNum",4);
                                        panelItems.add(data);
                                    }else if (inverters.get(i).get("inverter_type")!=null&&inverters.get(i).get("inverter_type").toString().equals("00")||inverters.get(i).get("machine_code")!=null&&inverters.get(i).get("machine_code").toString().equals("FF")){
                                        data.put("panelNum",EMPTY_INVERTER);
                                        unassignedItems.add(data);
                                    }
                                    else if (inverters.get(i).get("machine_code")!=null&&inverters.get(i).get("machine_code").toString().equals("03")) {
                                        data.put("panelNum",1);
                                        panelItems.add(data);
                                    }
                                    else {
                                        data.put("panelNum",PV_COLUMN);
                                        panelItems.add(data);
                                    }
                                }
                                // Unassigned rows go last so that arrangeInverters counts the
                                // known groups before choosing where to put them.
                                panelItems.addAll(unassignedItems);
                                //再把未知型號放進去panelItems

                                sortedItems = arrangeInverters(panelItems);
                                sortByPanelNum(sortedItems);
                                // A new adapter is built on each successful refresh rather than
                                // notifying the old one.
                                inverterAdapter = new InverterPanelAdapter(getActivity(),sortedItems, PANEL_COLUMN);
                                recyclerView.setAdapter(inverterAdapter);
                                inverterAdapter.setItemClickListener(new InverterPanelAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // The position is an index into sortedItems, the list this
                                        // adapter was built from.
                                        showInverterDetail(position);

                                    }
                                });
                            }
                            else if(match_status!=null&&match_status.equals("1")){
                                Toast.makeText(getActivity(), R.string.registerfail, Toast.LENGTH_SHORT).show();
                            }else if(match_status!=null&&match_status.equals("2")){
                                // Status "2" shows an empty grid; the list is cleared in place and
                                // then bound to a new adapter.
                                sortedItems.clear();
                                inverterAdapter = new InverterPanelAdapter(getActivity(),sortedItems, PANEL_COLUMN);
                                recyclerView.setAdapter(inverterAdapter);
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.nofetchinverterdata, Toast.LENGTH_SHORT).show();
                    }
                    break;
               /*從伺服器取得圖表資訊*/
                case GET_GRAPH_DATA:
                    powerRefresh.setRefreshing(false);
                    // A non-empty list is plotted; an empty one draws the ten-point zero
                    // placeholder; null is reported as a failure.
                    if (powerData!=null){
                        if (!powerData.isEmpty()){
                            updatePowerChart("1");
                        }
                        else {
                            updatePowerChart("0");
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.registerfail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GET_ENERGY_DATA:
                    energyRefresh.setRefreshing(false);
                    // An empty energy list leaves the previous bar chart as it was.
                    if (energyData!=null){
                        if (!energyData.isEmpty()){
                            updateEnergyChart();
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.registerfail, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * For ecu_model "02", equipment_status "0" shows only a UID title and "-" shows a no-data
     * message; any other status opens the full detail dialog. For "01" the detail dialog always
     * opens. Padding rows carry ecu_model "-", so tapping them matches neither branch and does
     * nothing.
     */
    private void showInverterDetail(int position){
        if (sortedItems.get(position).get("ecu_model").toString()!=null&&sortedItems.get(position).get("ecu_model").toString().equals("02")){
            if (sortedItems.get(position).get("equipment_status").toString().equals("0")){
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setTitle("UID:   "+sortedItems.get(position).get("inverter_id").toString()).show();

            }else if (sortedItems.get(position).get("equipment_status").toString().equals("-")){
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setTitle(sortedItems.get(position).get("inverter_id").toString()).setMessage(R.string.shortnodata).show();
            }else{
                showDetailDialog(sortedItems.get(position));
            }
        }else if (sortedItems.get(position).get("ecu_model").toString()!=null&&sortedItems.get(position).get("ecu_model").toString().equals("01")){
            showDetailDialog(sortedItems.get(position));
        }
    }

    /**
     * Pulling down reloads the inverter grid; the spinner's end offset is 24dp converted to pixels
     * for the current display density.
     */
    private void setupInverterRefresh(View view){
        inverterRefresh = view.findViewById(R.id.inverter_refresh);
        inverterRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        inverterRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        inverterRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        inverterRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshInverters();
            }
        });
    }

    /**
     * Same spinner style as the inverter page; pulling down reloads energy for the current
     * queryType.
     */
    private void setupEnergyRefresh(View view){
        energyRefresh = view.findViewById(R.id.energy_refresh);
        energyRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        energyRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        energyRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        energyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshEnergy();
            }
        });
    }

    /**
     * Same spinner style; pulling down reloads power for the currently selectedDate.
     */
    private void setupPowerRefresh(View view){
        powerRefresh = view.findViewById(R.id.power_refresh);
        powerRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        powerRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        powerRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        powerRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPower();
            }
        });
    }

    /**
     * Passes the whole row map to the dialog, so every key copied in the handler is available to
     * it.
     */
    private void showDetailDialog(Map<String, Object> data){

        DeviceInfoDialog detailDialog = new DeviceInfoDialog(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert, data);
        detailDialog.setTitle(R.string.infodmation);
        detailDialog.show();
    }

    /**
     * Builds one bar per slot from a key string of fixed-width dates. Week mode checks 7
     * four-character MMdd chunks, month mode checks 31, and year mode checks 12 eight-character
     * yyyyMMdd chunks. A record matches when its date's MMdd (chars 4 to 8), or its yyyyMM (chars
     * 0 to 6) in year mode, equals the chunk. Two records for one slot give two bars at the same
     * x. Only one branch runs, because the three codes differ; any other code yields an empty
     * chart.
     */
    private void updateEnergyChart(){
        List<BarEntry> entries = new ArrayList<BarEntry>();
        List<String> labels = new ArrayList<>();
        if (queryType.equals("00")){
            String key = getRecentDaysKey(7);
            for (int i = 0; i < 7; i++) {
                boolean hasData = false;
                // Chunk i covers chars 4i to 4i+4; for i=2 that is chars 8 to 12, split into
                // "MM/dd" for the axis label.
                labels.add(key.substring(4*i,4*i+2)+"/"+key.substring(4*i+2,4*i+4));
                for (int j=0;j<energyData.size();j++){
                    if (key.substring(4*i,4*i+4).equals(energyData.get(j).get("date").toString().substring(4,8))){
                        entries.add(new BarEntry(i,Float.valueOf(energyData.get(j).get("energy").toString())));
                        hasData = true;
                    }
                }
                // hasData is reset for each day, so every day with no record gets a null bar.
                if (!hasData){
                    entries.add(new BarEntry(i, null));
                }
            }
        }if (queryType.equals("01")){
            String key = getRecentDaysKey(31);
            for (int i = 0; i < 31; i++) {
                boolean hasData = false;
                labels.add(key.substring(4*i,4*i+2)+"/"+key.substring(4*i+2,4*i+4));
                for (int j=0;j<energyData.size();j++){
                    if (key.substring(4*i,4*i+4).equals(energyData.get(j).get("date").toString().substring(4,8))){
                        entries.add(new BarEntry(i,Float.valueOf(energyData.get(j).get("energy").toString())));
                        hasData = true;
                    }
                }
                if (!hasData){
                    entries.add(new BarEntry(i, null));
                }
            }
        }if (queryType.equals("02")){
            // Year mode marks a missing month with a zero bar, whereas week and month mode use a
            // null value.
            String key = getMonthsKey();
            for (int i = 0; i < 12; i++) {
                boolean hasData = false;
                // Chars 2 to 6 of a yyyyMMdd chunk hold yyMM, so the label reads "yy/MM".
                labels.add(key.substring(8*i+2,8*i+4)+"/"+key.substring(8*i+4,8*i+6));
                for (int j=0;j<energyData.size();j++){
                    if (key.substring(8*i,8*i+6).equals(energyData.get(j).get("date").toString().substring(0,6))){
                        entries.add(new BarEntry(i,Float.valueOf(energyData.get(j).get("energy").toString())));
                        hasData = true;
                    }
                }
                if (!hasData){
                    entries.add(new BarEntry(i, 0));
                }
            }
        }
        // The labels list is filled in step with the x index 0..n-1, so the formatter can map each
        // x position back to its label.
        BarDataSet set = new BarDataSet(entries, getString(R.string.energy));
        BarData data = new BarData(set);
        set.setDrawValues(false);

        energyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        energyChart.getAxisRight().setEnabled(false);
        energyChart.getXAxis().setDrawGridLines(false);
        LabelAxisFormatter labelFormatter = new LabelAxisFormatter(labels);
        energyChart.getXAxis().setValueFormatter(labelFormatter);

        description.setText(getString(R.string.energy_chart));
        energyChart.setData(data);
        energyChart.setDescription(description);
        // Bars grow in over 2000 ms; dragging and zooming are turned off so the fixed set of
        // labels stays aligned.
        energyChart.animateY(2000);
        energyChart.setDragEnabled(false);
        energyChart.setScaleEnabled(false);

        //the following is to make MarkerView
        My_Marker_View mv = new My_Marker_View(thirdPage.getContext(), R.layout.my_marker_view);
        mv.setChartView(energyChart); // For bounds control
        energyChart.setMarker(mv); // Set the marker to the chart
    }

    /**
     * Status "1" plots each record at x = its index, using its integer "power" and a label cut
     * from the "HHmm" time string as "HH:mm". Status "0" plots ten zero points at five-minute
     * steps ending now.
     */
    private void updatePowerChart(String status){
        List<String> labels = new ArrayList<>() ;
        List<Entry> entries = new ArrayList<Entry>();
        if (status.equals("1")){
            for (int i=0;i<powerData.size();i++){
                // Integer.valueOf accepts whole numbers only, so a power value like "12.5" throws
                // NumberFormatException here.
                entries.add(new Entry(i,Integer.valueOf(powerData.get(i).get("power").toString())));
                labels.add(powerData.get(i).get("time").toString().substring(0,2)+":"+powerData.get(i).get("time").toString().substring(2,4));
            }
        }
        else if(status.equals("0")){
            for (int i=0;i<10;i++) {
                entries.add(new Entry(i,0));
                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                format.setTimeZone(TimeZone.getDefault());
                // The offset is (i-9) times 300 000 ms: i=0 lands 45 minutes before now and i=9
                // lands on now.
                long displaytime =now.getTime()+ (i-9)*300*1000;
                // In "yyyy-MM-dd HH:mm:ss" the hour sits at chars 11 to 13 and the minute at chars
                // 14 to 16.
                labels.add(format.format(displaytime).substring(11,13)+":"+format.format(displaytime).substring(14,16));
            }
        }
        LineDataSet set = new LineDataSet(entries, getString(R.string.power));
        set.setLineWidth(1f);
        set.setDrawValues(false);
        LineData data = new LineData(set);
        powerChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        powerChart.getAxisRight().setEnabled(false);
        powerChart.getXAxis().setDrawGridLines(false);
        LabelAxisFormatter labelFormatter = new LabelAxisFormatter(labels);
        powerChart.getXAxis().setValueFormatter(labelFormatter);

        description.setText(getString(R.string.graph));
        powerChart.setData(data);
        powerChart.setDescription(description);
        powerChart.animateY(2000);
        powerChart.setDragEnabled(false);
        powerChart.setScaleEnabled(false);
        set.setHighlightEnabled(true);
        // Highlighting is kept on so a tapped point can show the marker view set below.
        set.setDrawCircles(false);

        My_Marker_View mv = new My_Marker_View(secondPage.getContext(), R.layout.my_marker_view);
        mv.setChartView(powerChart); // For bounds control
        powerChart.setMarker(mv); // Set the marker to the chart
    }

    /**
     * Placeholder drawn before the first energy reply: seven zero bars labelled with the days from
     * six days ago up to today.
     */
    public void showEmptyEnergyChart(){
        List<BarEntry> entries = new ArrayList<BarEntry>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            entries.add(new BarEntry(i, Float.valueOf(String.valueOf(0))));
            Calendar calendar=Calendar.getInstance();
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // The calendar is created fresh on each pass, so adding i-6 days gives today minus 6
            // at i=0 and today at i=6; the label takes month chars 5 to 7 and day chars 8 to 10.
            calendar.add(Calendar.DATE,i-6);
            labels.add(sdf.format(calendar.getTime()).substring(5,7)+"/"+sdf.format(calendar.getTime()).substring(8,10));
        }
        BarDataSet set = new BarDataSet(entries, getString(R.string.energy));
        BarData data = new BarData(set);

        energyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        energyChart.getAxisRight().setEnabled(false);
        energyChart.getXAxis().setDrawGridLines(false);
        LabelAxisFormatter labelFormatter = new LabelAxisFormatter(labels);
        energyChart.getXAxis().setValueFormatter(labelFormatter);
        description.setText(getString(R.string.energy_chart));
        energyChart.setDescription(description);
        energyChart.setData(data);
        energyChart.animateY(2000);
    }

    /**
     * Placeholder drawn before the first power reply: ten zero points with labels at five-minute
     * steps ending now, as in updatePowerChart's status "0" case.
     */
    public void showEmptyPowerChart(){
        List<String> labels = new ArrayList<>() ;
        List<Entry> entries = new ArrayList<Entry>();
        for (int i=0;i<10;i++){
            entries.add(new Entry(i,0));
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            format.setTimeZone(TimeZone.getDefault());
            long displaytime=now.getTime()+(i-9)*300*1000;
            labels.add(format.format(displaytime).substring(11,13)+":"+format.format(displaytime).substring(14,16));
        }
        LineDataSet set = new LineDataSet(entries, getString(R.string.power));
        set.setLineWidth(1f);
        LineData data = new LineData(set);

        powerChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        powerChart.getAxisRight().setEnabled(false);
        powerChart.getXAxis().setDrawGridLines(false);
        LabelAxisFormatter labelFormatter = new LabelAxisFormatter(labels);
        powerChart.getXAxis().setValueFormatter(labelFormatter);
        description.setText(getString(R.string.graph));
        powerChart.setDescription(description);
        powerChart.setData(data);
    }

    /**
     * Splits the rows into groups of panelNum 4, PV_COLUMN and 1, and moves each EMPTY_INVERTER
     * row into the largest group. It then pads each group with placeholder rows so the group fills
     * whole 8-column rows, and returns the groups in the order 4, 2, 1. Rows with any other
     * panelNum are left out of the result.
     */
    public List<Map<String,Object>> arrangeInverters(List<Map<String,Object>> list) {
        List<Map<String,Object>> data = new ArrayList<>();
        int pv1_pv2_inverter_num;

        int three_four_inverter_num=0;

        int pv1_invertor_num_SIDE_A=0;
        int pv1_invertor_num_SIDE_B=0;
        int sorting_mode;

        List<Map<String,Object>> one_key_sorting_mode = new ArrayList<>();
        List<Map<String,Object>> two_key_sorting_mode = new ArrayList<>();
        List<Map<String,Object>> four_key_sorting_mode = new ArrayList<>();

        // Counter names do not match their groups: SIDE_A counts panelNum 4, SIDE_B counts
        // PV_COLUMN and three_four_inverter_num counts panelNum 1.
        for (int i=0;i<list.size();i++){
            if (list.get(i).get("panelNum").toString().equalsIgnoreCase("4")){
                pv1_invertor_num_SIDE_A++;
                four_key_sorting_mode.add(list.get(i));
            }else if (list.get(i).get("panelNum").toString().equalsIgnoreCase(String.valueOf(PV_COLUMN))){
                pv1_invertor_num_SIDE_B++;
                two_key_sorting_mode.add(list.get(i));
            }else if (list.get(i).get("panelNum").toString().equalsIgnoreCase("1")){
                three_four_inverter_num++;
                one_key_sorting_mode.add(list.get(i));
            }
        }
        // 取數量最多的型號，用來分配未知型號的逆變器
        pv1_pv2_inverter_num=three_four_inverter_num;
        if(pv1_invertor_num_SIDE_A>pv1_invertor_num_SIDE_B) {
            if (pv1_invertor_num_SIDE_A>three_four_inverter_num){
                pv1_pv2_inverter_num=pv1_invertor_num_SIDE_A;
            }
        }else {
            if (pv1_invertor_num_SIDE_B>three_four_inverter_num){
                pv1_pv2_inverter_num=pv1_invertor_num_SIDE_B;
            }
        }
        if(pv1_pv2_inverter_num==pv1_invertor_num_SIDE_A){
            sorting_mode=4;
        }else if(pv1_pv2_inverter_num==pv1_invertor_num_SIDE_B){
            sorting_mode=PV_COLUMN;
        }else {
            sorting_mode=1;
        }
        if (pv1_pv2_inverter_num==0){
            sorting_mode=1;
        }
        // The chosen panelNum is written into the row map itself, so the caller's maps change too
        // and the span lookup later sees the new value.
        for(int i=0;i<list.size();i++){
            if (list.get(i).get("panelNum").toString().equalsIgnoreCase(String.valueOf(EMPTY_INVERTER))){
                list.get(i).put("panelNum",sorting_mode);
                if (sorting_mode==4){
                    four_key_sorting_mode.add(list.get(i));
                }else if (sorting_mode==PV_COLUMN){
                    two_key_sorting_mode.add(list.get(i));
                }else if (sorting_mode==1){
                    one_key_sorting_mode.add(list.get(i));
                }
            }
        }
        // The counters are reused for the final group sizes: three_four for the 4-group, pv1_pv2
        // for the 2-group and SIDE_A for the 1-group.
        three_four_inverter_num=four_key_sorting_mode.size();
        pv1_pv2_inverter_num=two_key_sorting_mode.size();
        pv1_invertor_num_SIDE_A=one_key_sorting_mode.size();
        // Two 4-span rows fill one 8-column line, so an odd count gets one placeholder; 3 becomes
        // 4.
        if (three_four_inverter_num%2!=0){
            Map<String,Object> item0 = new HashMap<>();
            item0.put("panelNum", 4);
            item0.put("inverter_id", "000000000000");
            item0.put("ecu_model","-");
            four_key_sorting_mode.add(item0);
        }
        // Four 2-span rows fill a line; a count of 5 gets 4 - 5 % 4 = 3 placeholders.
        if (pv1_pv2_inverter_num%4!=0){
            for (int i=0;i<((4-pv1_pv2_inverter_num%4));i++){
                Map<String,Object> item0 = new HashMap<>();
                item0.put("panelNum", PV_COLUMN);
                item0.put("inverter_id", "000000000000");
                item0.put("ecu_model","-");
                item0.put("pv1_status","-");
                item0.put("pv2_status","-");
                item0.put("equipment_status","-");
                two_key_sorting_mode.add(item0);
            }
        }
        // Eight 1-span rows fill a line; a count of 10 gets 8 - 10 % 8 = 6 placeholders.
        if (pv1_invertor_num_SIDE_A%8!=0){
            for (int i=0;i<((8-pv1_invertor_num_SIDE_A%8));i++){
                Map<String,Object> item0 = new HashMap<>();
                item0.put("panelNum", 1);
                item0.put("inverter_id", "000000000000");
                item0.put("ecu_model","-");
                item0.put("pv1_status","-");
                item0.put("pv2_status","-");
                item0.put("equipment_status","-");
                one_key_sorting_mode.add(item0);
            }
        }
        data.addAll(four_key_sorting_mode);
        data.addAll(two_key_sorting_mode);
        data.addAll(one_key_sorting_mode);
        return data;
    }

    /**
     * Has no members; onAttach uses it only as a check that the host activity implements it.
     */
    interface OnFragmentInteractionListener {

    }

    /**
     * Inflates the three pages, wires them into the ViewPager, and sets up each page's views. The
     * Description object and selectedDate are set before the placeholder charts and the date label
     * use them. The inverter fetch starts only after setupInverterRefresh has bound the spinner it
     * switches on.
     */
    public void initViews(View rootView, LayoutInflater inflater){
        viewPager = rootView.findViewById(R.id.viewpager);
        firstPage = inflater.inflate(R.layout.activity_inverter, null);
        secondPage = inflater.inflate(R.layout.activity_graph, null);
        thirdPage = inflater.inflate(R.layout.activity_energy, null);

        pages = new ArrayList<>();
        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(thirdPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                /*viewpager左右滑動，bottomNavigationView跟著動*/
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    // Before any page change, item 0 is taken as the checked one.
                    bottomNav.getMenu().getItem(0).setChecked(false);
                }
                selectedMenuItem = bottomNav.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);
                switch (selectedMenuItem.getItemId()){
                    case R.id.bottom_navigation:
                        viewPager.setCurrentItem(PAGE_INVERTER); // 到第0頁(表格)
                        refreshInverters();
                        break;
                    case R.id.action_graph:
                        viewPager.setCurrentItem(PAGE_POWER); // 到第一頁(圖表)
                        refreshPower();
                        break;
                    case R.id.action_energy:
                        viewPager.setCurrentItem(PAGE_ENERGY); // 到第二頁(能量圖表)
                        refreshEnergy();
                        break;
                }
            }
        });
        GuidePagerAdapter adapter = new GuidePagerAdapter(pages, null);
        viewPager.setAdapter(adapter);

        selectedDate=getTodayDate();//今天日期
        description = new Description();

        //第一頁（表格）
        setupInverterRefresh(firstPage);
        recyclerView = firstPage.findViewById(R.id.gridview); // 逆變器表格
        dateTimeLabel =  firstPage.findViewById(R.id.time);// 上次刷新時間
        gridLayoutManager = new GridLayoutManager(getActivity(),PANEL_COLUMN);
        // Spans come from each row's panelNum: "4" spans 4 columns, "2" spans 2, and anything else
        // or a position past the list spans 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                if (position<sortedItems.size()){
                    if (sortedItems.get(position).get("panelNum")!=null&&"4".equals(sortedItems.get(position).get("panelNum").toString())){
                        return 4;
                    }else if ("2".equals(sortedItems.get(position).get("panelNum").toString())){
                        return 2;
                    }
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), getResources().getColor(R.color.brown_light_2),3));

        // The grid starts bound to the empty sortedItems until the first reply arrives.
        inverterAdapter = new InverterPanelAdapter(getActivity(),sortedItems, PANEL_COLUMN);
        recyclerView.setAdapter(inverterAdapter);
        refreshInverters();
        // 第二頁（圖表）
        setupPowerRefresh(secondPage);
        powerChart= secondPage.findViewById(R.id.chart);
        // Placeholder chart shown until the first power reply.
        showEmptyPowerChart();
        dateText=secondPage.findViewById(R.id.chart_date);//日期
        dateButton=secondPage.findViewById(R.id.dateButton);
        dateText.setText(selectedDate.substring(0,4)+"-"+selectedDate.substring(4,6)+"-"+selectedDate.substring(6,8));
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        //第三頁（能量）
        setupEnergyRefresh(thirdPage);
        energyChart = thirdPage.findViewById(R.id.energy_chart);
        showEmptyEnergyChart();
        setupSpinner();
    }

    //getRecentDaysKey(7)= key( ex. 10/01~10/07), getRecentDaysKey(31)= key (ex. 9/30~10/30)
    public String getRecentDaysKey(int num){//把近幾天的日期以4位數的string存起來
        Calendar calendar=Calendar.getInstance();
        String key="";
        SimpleDateFormat sdf=new SimpleDateFormat("MMdd");
        while(num>0){
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE,-(num-1));
            key+=sdf.format(calendar.getTime());
            num--;
        }
        return key;
    }

//    getMonthsKey= key( ex. 20161001, 20161101,...)
    public String getMonthsKey(){
        // Yields twelve yyyyMMdd strings, 96 characters in all, each the first day of a month,
        // running from eleven months back to the current month. The month is moved before the day
        // is set to 1.
        Calendar calendar=Calendar.getInstance();
        String key="";
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        int num=12;//最多只顯示12個月
        while(num>0){
            calendar.setTime(new Date());
            calendar.add(Calendar.MONTH,-(num-1));
            calendar.set(Calendar.DATE,1);
            key+=sdf.format(calendar.getTime());
            num--;
        }
        return key;
    }

    /**
     * Orders rows by descending numeric panelNum (4, then 2, then 1); Collections.sort is stable,
     * so rows keep their order within a group.
     */
    public void sortByPanelNum(List<Map<String,Object>> list){
        Collections.sort(list, new Comparator<Map<String,Object>>() {
            @Override
            public int compare(Map<String,Object> o1, Map<String,Object> o2) {

                Long panelnum1 = Long.valueOf(o1.get("panelNum").toString());
                Long panelnum2 = Long.valueOf(o2.get("panelNum").toString());
                return panelnum2.compareTo(panelnum1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.data_fragment, container, false);
        // initViews runs before bottomNav is assigned; its page listener reads bottomNav only once
        // a page change happens later.
        initViews(rootView, inflater);
        /*click各頁面對應的按鈕*/
        bottomNav = (BottomNavigationView) rootView.findViewById(R.id.bottom_navigation);
        bottomNav.setItemBackgroundResource(R.color.white);
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.bottom_navigation:
                                viewPager.setCurrentItem(PAGE_INVERTER);
                                break;
                            case R.id.action_graph:
                                viewPager.setCurrentItem(PAGE_POWER);
                                break;
                            case R.id.action_energy:
                                viewPager.setCurrentItem(PAGE_ENERGY);
                                break;
                        }
                        // Returning false leaves the menu check state to onPageSelected, which
                        // checks the item once the page actually changes.
                        return false;
                    }
                });
        return rootView;
    }

    /**
     * Today's date in the device's default time zone, as yyyyMMdd.
     */
    public String getTodayDate(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateString = simpleDateFormat.format(date);
        return dateString;
    }

    public void showDatePicker(){
        // This DatePicker is never shown; it only supplies today's year, month and day as the
        // dialog's starting values.
        DatePicker datePicker=new DatePicker(getActivity());
        DatePickerDialog dialog=new DatePickerDialogNoStop(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month;
                // monthOfYear is zero-based, so values below 9 are months 1 to 9 and get a leading
                // zero; 8 gives "09" and 9 gives "10".
                if (monthOfYear<9){
                    month="0"+String.valueOf(monthOfYear+1);
                }else{
                    month=String.valueOf(monthOfYear+1);
                }
                String date;
                if (dayOfMonth<10){
                    date="0"+String.valueOf(dayOfMonth);
                }else {
                    date = String.valueOf(dayOfMonth);
                }
                selectedDate = String.valueOf(year)+month+date;
                dateText.setText(selectedDate.substring(0,4)+"-"+selectedDate.substring(4,6)+"-"+selectedDate.substring(6,8));
                // The new date is used at once to fetch and redraw that day's power chart.
                refreshPower();

            }
        },datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth()
        );
        dialog.setMessage(getString(R.string.dateSelectMessage));
        dialog.show();
    }
    public void setupSpinner(){
        typeSpinner=thirdPage.findViewById(R.id.typeSpinner);
        spinnerItems=new ArrayList<StringPair>();
        // The first value of each pair is the query code that updateEnergyChart branches on.
        spinnerItems.add(new StringPair("00",getString(R.string.week)));
        spinnerItems.add(new StringPair("01",getString(R.string.month)));
        spinnerItems.add(new StringPair("02",getString(R.string.year)));
        spinnerAdapter=new ArrayAdapter<StringPair>(getActivity(),android.R.layout.simple_spinner_item,spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        typeSpinner.setAdapter(spinnerAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection stores its code and reloads energy data for it.
                queryType=((StringPair)(typeSpinner.getSelectedItem())).getFirst();
                refreshEnergy();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void refreshEnergy(){
        energyRefresh.setRefreshing(true);
        // Falls back to the week code if no spinner selection has been made yet.
        if (queryType==null){
            queryType="00";
        }
        // The fetch runs off the handler's thread; the result is handed over through the
        // energyData field, and the message tells the handler to read it.
        new Thread(new Runnable(){
            Message msg=new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                energyData = ecuClient.getEnergyData(queryType);
                msg.what=GET_ENERGY_DATA;
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void refreshPower(){//下載功率資料且更新圖表
        powerRefresh.setRefreshing(true);
        new Thread(new Runnable(){
            Message msg=new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                // selectedDate is read when the thread runs, so it uses the date set most recently
                // before that moment.
                powerData = ecuClient.getPowerData(selectedDate);
                msg.what=GET_GRAPH_DATA;
                handler.sendMessage(msg);
            }
        }).start();
    }
    public void refreshInverters(){//下載逆變器且更新逆變器資料
        inverterRefresh.setRefreshing(true); // 開始更新
        new Thread(new Runnable() {
            Message msg=new Message();
            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                // The fetched list is stored before the message is sent, so the handler sees the
                // new value when it runs.
                inverters = ecuClient.getInverterData();
                msg.what= GET_TABLE_DATA;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Nothing is released here; replies that arrive after detaching are dropped by the isAdded
        // check in the handler.
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
