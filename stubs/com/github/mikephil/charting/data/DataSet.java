// Stand-in for MPAndroidChart v3.0: a list of entries (the label is not drawn).
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> values;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    public DataSet(List<E> values, String label) {
        this.values = values;
    }

    public List<E> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    /**
     * Stored only; no value labels are drawn, unlike MPAndroidChart.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
