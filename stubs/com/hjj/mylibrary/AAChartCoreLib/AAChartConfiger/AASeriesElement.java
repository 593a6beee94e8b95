// Stand-in for the AAChartCore wrapper: one named data series.
package com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger;

public class AASeriesElement {
    public String name;
    public Object[] data;

    public AASeriesElement name(String prop) { name = prop; return this; }

    public AASeriesElement data(Object[] prop) { data = prop; return this; }
}
