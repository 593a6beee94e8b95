// Stand-in for the AAChartCore wrapper: keeps the model it is given and draws plain columns or lines instead of Highcharts.
package com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AAChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean clearBackground;
    private AAChartModel model;

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsClearBackgroundColor(Boolean clear) {
        clearBackground = clear;
    }

    public void aa_drawChartWithChartModel(AAChartModel chartModel) {
        model = chartModel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight() - 30;
        if (!clearBackground) canvas.drawColor(Color.rgb(245, 245, 245));
        if (model == null || model.series == null || model.categories == null || model.categories.length == 0) return;
        double max = 1;
        for (Object s : model.series) {
            for (Object v : ((AASeriesElement) s).data) max = Math.max(max, v == null ? 0 : ((Number) v).doubleValue());
        }
        // Draws straight onto the canvas with no legend, tooltips or animation, all of which the
        // real chart, rendered by Highcharts, has.
        float slot = (float) w / model.categories.length;
        paint.setStrokeWidth(3);
        for (int k = 0; k < model.series.length; k++) {
            Object[] data = ((AASeriesElement) model.series[k]).data;
            paint.setColor(model.colorsTheme != null ? Color.parseColor((String) model.colorsTheme[k % model.colorsTheme.length]) : Color.GRAY);
            for (int i = 0; i < data.length; i++) {
                // A null value is drawn as zero here, whereas Highcharts leaves a gap for a null
                // point.
                float y = (float) (h - h * (data[i] == null ? 0 : ((Number) data[i]).doubleValue()) / max);
                if ("column".equals(model.chartType)) {
                    float bar = slot / (model.series.length + 1);
                    canvas.drawRect(i * slot + k * bar, y, i * slot + (k + 1) * bar, h, paint);
                } else if (i > 0) {
                    float prev = (float) (h - h * (data[i - 1] == null ? 0 : ((Number) data[i - 1]).doubleValue()) / max);
                    canvas.drawLine((i - 0.5f) * slot, prev, (i + 0.5f) * slot, y, paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(20);
        for (int i = 0; i < model.categories.length; i++) {
            canvas.drawText(String.valueOf(model.categories[i]), i * slot, h + 24, paint);
        }
    }
}
