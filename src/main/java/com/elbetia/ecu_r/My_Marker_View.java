/*
 * Marker for MPAndroidChart that shows the highlighted entry's value above the touched point.
 * Candle entries show their high; other entries show a time label and the y value.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import static com.github.mikephil.charting.utils.Utils.formatNumber;

public class My_Marker_View extends MarkerView {
    private TextView valueView, xLabelView;

    /**
     * The layout must contain the annotate and xAnnotate text views.
     */
    public My_Marker_View(Context context, int layoutResource) {
        super(context, layoutResource);

    valueView = findViewById(R.id.annotate);
    xLabelView = findViewById(R.id.xAnnotate);

    }


    /**
     * Centres the marker horizontally over the point and places it above: a 120 by 40 view gives
     * an offset of (-60, -40).
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth()/2),-getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries update only the value view, so xLabelView keeps its previous text.
        if (e instanceof CandleEntry) {
            CandleEntry ce= (CandleEntry) e;
            System.out.println("ce="+e);
            valueView.setText(formatNumber(ce.getHigh(),0, true));

        } else {
            // The chart's x-axis formatter must be a LabelAxisFormatter, or this cast fails.
            AxisBase xAxis=this.getChartView().getXAxis();
          String xValue=((LabelAxisFormatter)xAxis.getValueFormatter()).getFormattedValue(e.getX(),xAxis);
          xLabelView.setText(Html.fromHtml("<font>"+this.getResources().getString(R.string.time)+":"+xValue+"</font>"));
          valueView.setText(Html.fromHtml("<font>"+this.getResources().getString(R.string.value)+":"+String.valueOf(e.getY())+"</font>"));

            // The non-candle branch calls super.refreshContent here and again below, so the base refresh runs
            // twice for such entries.
            super.refreshContent(e, highlight);
        }

        super.refreshContent(e, highlight);
    }

}
