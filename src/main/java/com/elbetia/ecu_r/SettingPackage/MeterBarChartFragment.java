/*
 * Shows metered energy as a column chart for a chosen date and period. initView selects today,
 * wires the date and period pickers and sends the first request. requestData fetches on a worker
 * thread and posts what = 0 to mHandler, which picks a fill mode and calls fillChart. fillChart
 * rebuilds the Categories and series fields and hands them to drawChart. The pickers write
 * dateTime and period, requestData reads them, and drawChart must only run after fillChart has set
 * the arrays.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.AssetJsonUtils;
import com.elbetia.ecu_r.BasePackage.BaseFragment;
import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.R;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.hjj.mylibrary.LineChartManager.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MeterBarChartFragment extends BaseFragment {
    /**
     * Axis labels; fillChart replaces this with an array sized to what it plots, so the initial
     * length only affects the draw made before the first response.
     */
    private String[] Categories = new String[300];
    private AAChartModel aaChartModel;
    private AASeriesElement[] series = new AASeriesElement[6];
    private AAChartView aaChartView;
    private TextView dateTv, periodTv;
    private Calendar calendar;
    private TimePickerView datePicker;
    private OptionsPickerView<String> periodPicker;
    /**
     * Selected day as yyyy-MM-dd, sent as date_time; set in initView and replaced on each
     * confirmed date pick.
     */
    private String dateTime = "";
    private String Command_Id = "53";
    private String Command = "2";
    private String requestBody = "";
    /**
     * Rows returned by EcuClient, each a string map; the first row also carries the emptyData and
     * error flags read by mHandler. It is reassigned on the worker thread and read in the handler.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Request key, one of the values in periodKeys; fillChart also uses it to choose the label
     * format.
     */
    private String period = "weekly";
    private List<String> periodLabels = new ArrayList<>();
    private Map<String, String> periodKeys = new HashMap<>();
    /**
     * Receives the message posted after each request, hides the loading indicator and decides how
     * the chart is filled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    // A null or empty list falls to the else branch: a zero-filled placeholder
                    // chart plus a download-failure toast.
                    if (dataList != null && !dataList.isEmpty()) {
                        // The first row's emptyData flag selects the mode: any value other than
                        // "1" draws the zero placeholder and then checks the error code; a missing
                        // flag or "1" plots the rows. Example: {emptyData=0, error=2} gives zeros
                        // and the timeout toast.
                        if (dataList.get(0).get("emptyData") != null && !"1".equals(dataList.get(0).get("emptyData"))) {
                            fillChart(false);
                            // An error of "0" or no error key shows no toast; "2" shows the
                            // timeout message and every other code the download-failure message.
                            if (dataList.get(0).get("error") != null && !"0".equals(dataList.get(0).get("error"))) {
                                if ("2".equals(dataList.get(0).get("error")))//超时
                                {
                                    showToast(getResources().getString(R.string.Network_Timeout));
                                } else {
                                    showToast(getResources().getString(R.string.Download_Failure));
                                }

                            }
                        } else {
                            fillChart(true);
                        }
                    } else {
                        fillChart(false);
                        showToast(getResources().getString(R.string.Download_Failure));
                    }

                    break;
            }
        }
    };

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Builds the request body as a JSON-style string from the current period and date, then
     * fetches on a worker thread. The result comes back through mHandler with what = 0. Clearing
     * dataList first means a stale list is never drawn if the handler runs before the new list is
     * assigned.
     */
    private void requestData() {
        dataList.clear();
        String data = "";

        data += "{";
        data += "\"" + "APS" + "\"" + ":" + "\"" + "ASK" + "\"" + ",";
        data += "\"" + "VERSION" + "\"" + ":" + "\"" + "1.1" + "\"" + ",";
        data += "\"" + "Command_Id" + "\"" + ":" + "\"" + Command_Id + "\"" + ",";
        data += "\"" + "Command" + "\"" + ":" + "\"" + Command + "\"" + ",";
        data += "\"" + "period" + "\"" + ":" + "\"" + this.period + "\"" + ",";
        data += "\"" + "date_time" + "\"" + ":" + "\"" + dateTime + "\"" + ",";

        requestBody = data;
        showLoading(getActivity());
        Thread thread = new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                // The network call runs off the main thread. The chart is only touched later,
                // inside the handler, on the thread that created mHandler.
                dataList = new EcuClient().sendRequest(requestBody);
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Builds a new column-chart model from the current Categories and series fields and renders
     * it, so both must be set before this runs.
     */
    private void drawChart() {

        aaChartModel = new AAChartModel()
                .title("")
                .subtitle("")
                .yAxisTitle(getResources().getString(R.string.kwh))
                .yAxisGridLineWidth(1f)
                .axesTextColor("#EB7203")
                .chartType("column")
                .categories(Categories)
                .dataLabelsEnabled(false)
                .markerRadius(10f)
                .markerSymbol("circle")
                .colorsTheme(new String[]{"#7cb5ec", "#434348", "#90ed7d"})
                .series(series);

        aaChartView.setIsClearBackgroundColor(true);
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }

    /**
     * Rebuilds the labels and three series, then redraws. With hasdata true there is one column
     * group per row after sorting by date; with false there are six zero columns labelled with
     * recent dates, so the chart keeps its shape.
     */
    private void fillChart(boolean hasdata) {

        int size = 6;
        if (hasdata) {
            // One slot per row, so the loop below stays inside the arrays.
            size = dataList.size();
        }
        Double[] Energy1 = new Double[size];
        Double[] Energy2 = new Double[size];
        Double[] Energy_total = new Double[size];
        Categories = new String[size];
        series = new AASeriesElement[2];

        if (hasdata) {
            // Sorting happens before the loop, so column order follows the order sortByKey gives
            // the date key.
            AssetJsonUtils.sortByKey(dataList, "date");
            for (int i = 0; i < dataList.size(); i++) {

                // Yearly labels join characters 0–3 and 4–5 of date with a dash; other periods
                // join 4–5 and 6–7. Either way date needs at least eight characters or substring
                // throws StringIndexOutOfBoundsException.
                if ("yearly".equalsIgnoreCase(period)) {
                    Categories[i] = dataList.get(i).get("date").substring(0, 4) + "-" + dataList.get(i).get("date").substring(4, 6);
                } else {
                    Categories[i] = dataList.get(i).get("date").substring(4, 6) + "-" + dataList.get(i).get("date").substring(6, 8);
                }


                // energy1 and energy2 must parse as doubles; a missing key or non-numeric text
                // makes parseDouble throw. The total is their sum, e.g. 1.5 and 2.25 give 3.75.
                Energy1[i] = Double.parseDouble(dataList.get(i).get("energy1"));
                Energy2[i] = Double.parseDouble(dataList.get(i).get("energy2"));
                Energy_total[i] = Double.parseDouble(dataList.get(i).get("energy1")) + Double.parseDouble(dataList.get(i).get("energy2"));

            }
            series = new AASeriesElement[]{new AASeriesElement().name(getResources().getString(R.string.meter1)).data(Energy1),
                    new AASeriesElement().name(getResources().getString(R.string.meter_total)).data(Energy_total),
                    new AASeriesElement().name(getResources().getString(R.string.meter2)).data(Energy2)
            };

        } else {
            // Placeholder mode: six columns ending now. Yearly steps back 30 days per column, so i
            // = 0 is 150 days ago, shown as yyyy-MM; other periods step one day, so i = 0 is five
            // days ago and i = 5 today, shown as MM-dd.
            for (int i = 0; i < 6; i++) {
                // A fresh Calendar each pass, so each offset counts from now instead of adding
                // onto the previous one.
                Calendar calendar = Calendar.getInstance();
                if ("yearly".equalsIgnoreCase(period)) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                    calendar.add(Calendar.DATE, (i - 5) * 30);
                    String dateStr = df.format(calendar.getTime());
                    Categories[i] = dateStr;
                } else {
                    SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.CHINA);
                    calendar.add(Calendar.DATE, i - 5);
                    String dateStr = df.format(calendar.getTime());
                    Categories[i] = dateStr;
                }

                Energy1[i] = (double) 0;
                Energy2[i] = (double) 0;
                Energy_total[i] = (double) 0;

            }
            series = new AASeriesElement[]{
                    new AASeriesElement()
                            .name(getResources().getString(R.string.meter1))
                            .data(Energy1),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.meter_total))
                            .data(Energy_total),
                    new AASeriesElement()
                            .name(getResources().getString(R.string.meter2))
                            .data(Energy2)
            };
        }

        drawChart();
    }


    /**
     * Binds the views, selects today, attaches both picker handlers, draws once and sends the
     * first request.
     */
    private void initView(View view, LayoutInflater inflater) {
//        实例化图标对象
        aaChartView = view.findViewById(R.id.photovoltaic_chart_view);
        dateTv = view.findViewById(R.id.date_text);
        periodTv = view.findViewById(R.id.time_Text);
        // periodLabels order (weekly, monthly, yearly) is the index order the period picker returns.
        // The periodKeys map turns each localized label back into the key sent in the request.
        periodLabels.add(getResources().getString(R.string.weekly));
        periodLabels.add(getResources().getString(R.string.monthly));
        periodLabels.add(getResources().getString(R.string.yearly));

        periodKeys.put(getResources().getString(R.string.weekly), "weekly");
        periodKeys.put(getResources().getString(R.string.monthly), "monthly");
        periodKeys.put(getResources().getString(R.string.yearly), "yearly");
        periodTv.setText(periodLabels.get(0));

        //实例化日历
        calendar = Calendar.getInstance();
        //设置当前时间
        dateTime = DateFormatUtils.formatCalendar(calendar, "yyyy-MM-dd");
        dateTv.setText(dateTime);
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后显示日历选择器dialog
                showDatePicker();
            }
        });

        periodTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriodPicker();
            }
        });
        // This first draw happens before any response; the handler redraws with the result.
        drawChart();
        requestData();

    }

    /**
     * Shows a year-month-day picker; confirming stores the day as yyyy-MM-dd and refetches at once
     * with the current period.
     */
    private void showDatePicker() {
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so both bounds fall on the first of February.
        startDate.set(1970, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 1, 1);
        TimePickerBuilder timeBuilder = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                dateTime = DateFormatUtils.formatDate(date, "yyyy-MM-dd");
                dateTv.setText(dateTime);

                requestData();

            }
        }).setRangDate(startDate, endDate);
        // Only the first three columns are enabled, matching the yyyy-MM-dd text stored in
        // dateTime.
        timeBuilder.setType(new boolean[]{true, true, true, false, false, false});
        // The picker opens at calendar, which initView sets once and later picks never change, so
        // it starts at the fragment's creation day, not the last chosen one.
        timeBuilder.setDate(calendar).setSubmitText(getResources().getString(R.string.confirm)).setCancelText(getResources().getString(R.string.cancel));
        datePicker = timeBuilder.build();
        datePicker.show();
    }

    private void showPeriodPicker() {
        //选项选择器
        periodPicker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                period = periodKeys.get(periodLabels.get(options1));
                periodTv.setText(periodLabels.get(options1));
            }
        }).setSubmitText(getResources().getString(R.string.confirm)).setCancelText(getResources().getString(R.string.cancel)).build();

        periodPicker.setPicker(periodLabels);
        periodPicker.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated here, and initView runs before the view is returned, so the first
        // request starts as soon as the view exists.
        View view = inflater.inflate(R.layout.fragment_meter_chart, container, false);

        initView(view, inflater);
        return view;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
