// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting): a chart view that keeps its data and draws a plain placeholder.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private T data;
    private Description description;
    private IMarker marker;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Stored only: the marker is never drawn here, unlike MPAndroidChart.
     */
    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    /**
     * Redraws at once; nothing is animated and the duration is ignored, unlike MPAndroidChart.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(245, 245, 245));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        int count = 0;
        if (data != null) {
            float max = 1;
            for (DataSet<?> set : data.getDataSets()) {
                count += set.getEntryCount();
                for (Entry e : set.getValues()) max = Math.max(max, e.getY());
            }
            for (DataSet<?> set : data.getDataSets()) {
                drawEntries(canvas, set.getValues(), max, w, h - 30);
            }
        }
        // Writes the description plus the total entry count at bottom left; MPAndroidChart shows
        // no entry count.
        String text = (description != null ? description.getText() + "  " : "") + count;
        canvas.drawText(text, 8, h - 6, paint);
    }

    /** Draws one data set into the box (0,0)-(w,h), values scaled to max. */
    protected abstract void drawEntries(Canvas canvas, List<? extends Entry> entries, float max, int w, int h);
}
