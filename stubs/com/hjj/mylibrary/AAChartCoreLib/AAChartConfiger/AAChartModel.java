// Stand-in for the AAChartCore wrapper (com.hjj.mylibrary): the chart options, set by chained calls.
package com.hjj.mylibrary.AAChartCoreLib.AAChartConfiger;

/**
 * Every option starts null here; AAChartCore's own model sets defaults in its constructor, such as
 * the line chart type.
 */
public class AAChartModel {
    public String title;
    public String subtitle;
    public String yAxisTitle;
    public Float yAxisGridLineWidth;
    public String axesTextColor;
    public String chartType;
    public String[] categories;
    public Boolean dataLabelsEnabled;
    public Boolean legendEnabled;
    public Float markerRadius;
    public String markerSymbol;
    public Object[] colorsTheme;
    public Object[] series;

    public AAChartModel title(String prop) { title = prop; return this; }

    public AAChartModel subtitle(String prop) { subtitle = prop; return this; }

    public AAChartModel yAxisTitle(String prop) { yAxisTitle = prop; return this; }

    public AAChartModel yAxisGridLineWidth(Float prop) { yAxisGridLineWidth = prop; return this; }

    public AAChartModel axesTextColor(String prop) { axesTextColor = prop; return this; }

    public AAChartModel chartType(String prop) { chartType = prop; return this; }

    public AAChartModel categories(String[] prop) { categories = prop; return this; }

    public AAChartModel dataLabelsEnabled(Boolean prop) { dataLabelsEnabled = prop; return this; }

    public AAChartModel legendEnabled(Boolean prop) { legendEnabled = prop; return this; }

    public AAChartModel markerRadius(Float prop) { markerRadius = prop; return this; }

    public AAChartModel markerSymbol(String prop) { markerSymbol = prop; return this; }

    public AAChartModel colorsTheme(Object[] prop) { colorsTheme = prop; return this; }

    public AAChartModel series(Object[] prop) { series = prop; return this; }
}
