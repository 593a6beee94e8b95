// Stand-in for MPAndroidChart v3.0: the x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here; MPAndroidChart also has TOP, BOTH_SIDED and inside positions.
     */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
