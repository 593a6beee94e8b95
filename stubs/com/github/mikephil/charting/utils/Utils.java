// Stand-in for MPAndroidChart v3.0: number formatting helper.
package com.github.mikephil.charting.utils;

import java.text.NumberFormat;

public final class Utils {
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        // Separators follow the default locale; MPAndroidChart writes fixed separator characters
        // itself.
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        return format.format(number);
    }
}
