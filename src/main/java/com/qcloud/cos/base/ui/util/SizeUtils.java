/*
 * Converts density-independent pixels to pixels and formats byte counts in steps of 1024 up to
 * petabytes.
 */
package com.qcloud.cos.base.ui.util;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;

public class SizeUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Steps of 1024 with up to two decimals: 1536 gives "1.5KB", 100 gives "100B".
     */
    public static String formatFileSize(long size) {
        double value = size;
        int unit = 0;
        // Scaling stops at PB, so larger sizes stay in PB. abs lets negative sizes scale too:
        // -2048 gives "-2KB".
        while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // DecimalFormat follows the default locale, so the decimal separator can be a comma.
        return new DecimalFormat("#.##").format(value) + SIZE_UNITS[unit];
    }
}
