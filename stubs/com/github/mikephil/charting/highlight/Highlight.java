// Stand-in for MPAndroidChart v3.0: a selected point of a chart (type only).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
