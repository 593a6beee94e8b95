// Stand-in for MPAndroidChart v3.0: the data sets a chart shows.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public abstract class ChartData<S extends DataSet<?>> {
    private final List<S> dataSets;

    @SafeVarargs
    public ChartData(S... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<S> getDataSets() {
        return dataSets;
    }
}
