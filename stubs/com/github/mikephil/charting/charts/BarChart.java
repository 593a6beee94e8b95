// Stand-in for MPAndroidChart v3.0: bar chart view, draws plain bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries, float max, int w, int h) {
        if (entries.isEmpty()) return;
        // Bars are placed by list index in one fixed colour; MPAndroidChart places them at each
        // entry's x and uses the data set's colours.
        float slot = (float) w / entries.size();
        paint.setColor(Color.rgb(124, 181, 236));
        for (int i = 0; i < entries.size(); i++) {
            float top = h - h * entries.get(i).getY() / max;
            canvas.drawRect(i * slot + slot / 4, top, i * slot + slot * 3 / 4, h, paint);
        }
        paint.setColor(Color.DKGRAY);
    }
}
