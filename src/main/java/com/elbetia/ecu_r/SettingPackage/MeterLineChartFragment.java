/*
 * Plots power readings over one chosen day as a spline chart with nine series: meter1, total and
 * meter2, each split into A, B and C. initView selects today, wires the date picker and sends the
 * first request. requestData fetches on a worker thread and posts what = 0 to mHandler, which
 * picks a fill mode and calls fillChart. fillChart rebuilds Categories and series, hides the
 * loading indicator that requestData showed, then calls drawChart.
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.hjj.mylibrary.LineChartManager.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MeterLineChartFragment extends BaseFragment {
    private String[] Categories = new String[300];
    private AAChartModel aaChartModel;
    private AASeriesElement[] series = new AASeriesElement[6];
    private AAChartView aaChartView;
    private TextView dateTv;
    private Calendar calendar;
    private TimePickerView datePicker;
    /**
     * Selected day as yyyy-MM-dd, sent as date_time and replaced on each confirmed date pick.
     */
    private String dateTime = "";
    private String Command_Id = "53";
    /**
     * Sent with Command_Id, unchanged, in every request body.
     */
    private String Command = "1";
    private String requestBody = "";
    /**
     * Rows from EcuClient; the first also carries the emptyData and error flags. Replaced on the
     * worker thread and read in the handler.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Handles the message posted after each request; loading is not dismissed here because every
     * branch calls fillChart, which does it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // A null or empty list draws the placeholder and reports a download failure.
                    if (dataList != null && !dataList.isEmpty()) {
                        // Any emptyData value other than "1" on the first row draws the zero
                        // placeholder and then checks the error code; a missing flag or "1" plots
                        // the rows as readings.
                        if (dataList.get(0).get("emptyData") != null && !"1".equals(dataList.get(0).get("emptyData"))) {
                            fillChart(false);
                            // No toast for error "0" or a missing error key; "2" shows the timeout
                            // message, any other code the download-failure message.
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
     * Clears old rows and builds the request string from Command_Id, Command and dateTime; no
     * period is sent here. It then shows loading and fetches on a new thread, posting what = 0 to
     * mHandler when the call returns.
     */
    private void requestData() {
        dataList.clear();
        String data = "";

        data += "{";
        data += "\"" + "APS" + "\"" + ":" + "\"" + "ASK" + "\"" + ",";
        data += "\"" + "VERSION" + "\"" + ":" + "\"" + "1.1" + "\"" + ",";
        data += "\"" + "Command_Id" + "\"" + ":" + "\"" + Command_Id + "\"" + ",";
        data += "\"" + "Command" + "\"" + ":" + "\"" + Command + "\"" + ",";
        data += "\"" + "date_time" + "\"" + ":" + "\"" + dateTime + "\"" + ",";

        requestBody = data;
        showLoading(getActivity());
        Thread thread = new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                // The network call stays off the main thread; views are only touched later in the
                // handler.
                dataList = new EcuClient().sendRequest(requestBody);

                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Renders a spline chart from the current Categories and series fields, so fillChart must set
     * them first. Marker radius is zero so only lines show, and the theme lists nine colours for
     * the nine series.
     */
    private void drawChart() {
        aaChartModel = new AAChartModel()
                .title("")
                .subtitle("")
                .yAxisTitle(getResources().getString(R.string.voltage))
                .yAxisGridLineWidth(1f)
                .axesTextColor("#EB7203")
                .chartType("spline")
                .categories(Categories)
                .dataLabelsEnabled(false)
                .legendEnabled(true)
                .markerRadius(0F)
                .markerSymbol("circle")
                .colorsTheme(new String[]{"#7cb5ec", "#434348", "#90ed7d", "#f7a35c", "#8085e9", "#f15c80", "#e4d354", "#8085e8", "#8d4653"})
                .series(series);

        aaChartView.setIsClearBackgroundColor(true);
        aaChartView.aa_drawChartWithChartModel(aaChartModel);
    }

    /**
     * Fills nine parallel value arrays and the time labels, wraps them as series and redraws. With
     * hasdata true each row becomes one point after sorting by time; otherwise six zero points are
     * labelled at five-minute steps.
     */
    private void fillChart(boolean hasdata) {
        int size = 6;
        if (hasdata) {
            size = dataList.size();
        }

        Double[] dataUsageA = new Double[size];
        Double[] dataUsageB = new Double[size];
        Double[] dataUsageC = new Double[size];
        Double[] dataFeedA = new Double[size];
        Double[] dataFeedB = new Double[size];
        Double[] dataFeedC = new Double[size];
        Double[] dataTotalA = new Double[size];
        Double[] dataTotalB = new Double[size];
        Double[] dataTotalC = new Double[size];
        Categories = new String[size];
        series = new AASeriesElement[9];

        if (hasdata) {

            // Sorting before the loop makes labels and points follow the order sortByKey gives the
            // time key.
            AssetJsonUtils.sortByKey(dataList, "time");
            for (int i = 0; i < dataList.size(); i++) {


                // Labels join characters 8–9 and 10–11 of time with a colon, so time needs at
                // least twelve characters or substring throws.
                Categories[i] = dataList.get(i).get("time").substring(8, 10) + ":" + dataList.get(i).get("time").substring(10, 12);
                // Each power1 and power2 field must parse as a double; a missing key or
                // non-numeric text makes parseDouble throw.
                dataUsageA[i] = Double.parseDouble(dataList.get(i).get("power1A"));
                dataUsageB[i] = Double.parseDouble(dataList.get(i).get("power1B"));
                dataUsageC[i] = Double.parseDouble(dataList.get(i).get("power1C"));
                dataFeedA[i] = Double.parseDouble(dataList.get(i).get("power2A"));
                dataFeedB[i] = Double.parseDouble(dataList.get(i).get("power2B"));
                dataFeedC[i] = Double.parseDouble(dataList.get(i).get("power2C"));
                // Each phase total is power1 plus power2 for that phase, e.g. power1A 120.0 and
                // power2A 30.5 give 150.5.
                dataTotalA[i] = Double.parseDouble(dataList.get(i).get("power1A")) + Double.parseDouble(dataList.get(i).get("power2A"));
                dataTotalB[i] = Double.parseDouble(dataList.get(i).get("power1B")) + Double.parseDouble(dataList.get(i).get("power2B"));
                dataTotalC[i] = Double.parseDouble(dataList.get(i).get("power1C")) + Double.parseDouble(dataList.get(i).get("power2C"));

            }
        } else {
            for (int i = 0; i < 6; i++) {
                Date nowTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                sdf.setTimeZone(TimeZone.getDefault());
                // Placeholder labels step 5 minutes apart, offset by (i - 5). So i = 0 is 25
                // minutes before now and i = 5 is now.
                String str = sdf.format(nowTime.getTime() + (i - 5) * 5 * 60 * 1000);

                Categories[i] = str;
                dataUsageA[i] = (double) 0;
                dataUsageB[i] = (double) 0;
                dataUsageC[i] = (double) 0;
                dataFeedA[i] = (double) 0;
                dataFeedB[i] = (double) 0;
                dataFeedC[i] = (double) 0;
                dataTotalA[i] = (double) 0;
                dataTotalB[i] = (double) 0;
                dataTotalC[i] = (double) 0;

            }
        }
        // Legend order is meter1 A–C, total A–C, then meter2 A–C, so the feed arrays come last
        // even though they are filled before the totals.
        series = new AASeriesElement[]{
                new AASeriesElement()
                        .name(getResources().getString(R.string.meter1) + " A")
                        .data(dataUsageA),
                new AASeriesElement()
                        .name(getResources().getString(R.string.meter1) + " B")
                        .data(dataUsageB),
                new AASeriesElement()
                        .name(getResources().getString(R.string.meter1) + " C")
                        .data(dataUsageC),
                new AASeriesElement()
                        .name(getResources().getString(R.string.meter_total) + " A")
                        .data(dataTotalA),
                new AASeriesElement()
                        .name(getResources().getString(R.string.meter_total) + " B")
                        .data(dataTotalB),
                new AASeriesElement()
                        .name(getResources().getString(R.string.meter_total) + " C")
                        .data(dataTotalC),
                new AASeriesElement().name(getResources().getString(R.string.meter2) + " A").data(dataFeedA),
                new AASeriesElement().name(getResources().getString(R.string.meter2) + " B").data(dataFeedB),
                new AASeriesElement().name(getResources().getString(R.string.meter2) + " C").data(dataFeedC)

        };
        // Dismissing here covers every handler branch, since each one ends in fillChart.
        dismissLoading();
        drawChart();
    }

    /**
     * Binds the chart and date views, selects today, attaches the picker handler, draws once and
     * sends the first request.
     */
    private void initView(View view, LayoutInflater inflater) {
//        实例化图标对象
        aaChartView = view.findViewById(R.id.photovoltaic_chart_view);
        dateTv = view.findViewById(R.id.date_text);

        //实例化日历
        calendar = Calendar.getInstance();

        dateTime = DateFormatUtils.formatCalendar(calendar, "yyyy-MM-dd");
        dateTv.setText(dateTime);
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后显示日历选择器dialog
                showDatePicker();
            }
        });
        // This first draw happens before any response; the handler redraws with the result.
        drawChart();
        requestData();
    }

    /**
     * Shows a year-month-day picker bounded by startDate and endDate; confirming stores the day as
     * yyyy-MM-dd and refetches at once.
     */
    private void showDatePicker() {
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so month 1 here is February.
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
        timeBuilder.setType(new boolean[]{true, true, true, false, false, false});
        // The picker opens at calendar, fixed in initView, not at the last picked day.
        timeBuilder.setDate(calendar).setSubmitText(getResources().getString(R.string.confirm)).setCancelText(getResources().getString(R.string.cancel));
        datePicker = timeBuilder.build();
        datePicker.show();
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

        // Inflates its own layout here; initView starts the first request before the view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_meter_line_chart, container, false);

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
