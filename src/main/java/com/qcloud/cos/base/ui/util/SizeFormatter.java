/*
 * Scales a number through caller-given unit steps and formats it, returning the number and the
 * unit separately for the caller to lay out.
 */
package com.qcloud.cos.base.ui.util;

import java.text.DecimalFormat;

public class SizeFormatter {

    /**
     * Divides size by factors[i] while it reaches that factor, moving from units[i] to
     * units[i + 1]; returns {value formatted with pattern, unit}. With factors of 1024, 1536 and
     * "#.#" give {"1.5", "K"}.
     */
    public static String[] format(double size, String[] units, int[] factors, String pattern) {
        int unit = 0;
        // The units bound stops at the last unit even when factors remain: units {"B", "K"} with
        // 2^30 and factors of 1024 stop at 1048576 "K".
        while (unit < factors.length && unit < units.length - 1
                && Math.abs(size) >= factors[unit]) {
            size /= factors[unit];
            unit++;
        }
        return new String[]{new DecimalFormat(pattern).format(size), units[unit]};
    }
}
