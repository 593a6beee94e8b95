// Stand-in for MPAndroidChart v3.0: a bar entry; a stacked bar's value is the sum of its stack (null sums to 0).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
    }

    private static float sum(float[] vals) {
        float s = 0;
        if (vals != null) {
            for (float v : vals) s += v;
        }
        return s;
    }
}
