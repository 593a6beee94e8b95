// Stand-in for MPAndroidChart v3.0: line chart view, draws a plain polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries, float max, int w, int h) {
        // Points are spaced by index, not by x as in MPAndroidChart; the width is fixed and no
        // circles are drawn.
        float step = (float) w / Math.max(1, entries.size() - 1);
        paint.setColor(Color.rgb(124, 181, 236));
        paint.setStrokeWidth(3);
        for (int i = 1; i < entries.size(); i++) {
            canvas.drawLine((i - 1) * step, h - h * entries.get(i - 1).getY() / max,
                    i * step, h - h * entries.get(i).getY() / max, paint);
        }
        paint.setColor(Color.DKGRAY);
    }
}
