/*
 * Holds five hardcoded integer style resource IDs, one of them for a bottom sheet.
 */
package com.qcloud.cos.browse;

/**
 * 资源 ID
 */
public final class StyleIds {
    public static final int styleId = 2130903042;
    public static final int styleA = 2131886080;
    public static final int bottomSheetStyle = 2131886321;
    public static final int styleC = 2131886323;
    public static final int styleD = 2131886324;
}
