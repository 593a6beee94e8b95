/*
 * Maps chart axis values to labels by index from an array copied out of the given list.
 */
package com.elbetia.ecu_r;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

class LabelAxisFormatter implements IAxisValueFormatter
{
    private String[] labels;

    LabelAxisFormatter(List<String> labels)
    {
        this.labels = labels.toArray(new String[labels.size()]);
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis)
    {
        // The value is truncated, so 2.7 shows labels[2] and -0.5 shows labels[0]; indices outside
        // the array give an empty string.
        if ((int)value >= 0 && (int)value <= labels.length-1) {
            return (labels[(int)value % labels.length]);
        } else {
            return "";
        }
    }
}
