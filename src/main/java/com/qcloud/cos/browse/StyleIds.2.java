package com.qcloud.cos.browse;

// Style resource ids.
public final class StyleIds
{
    public static final int styleA = 2131886080;
    /**
     * AclSheetFragment applies this in onCreate as the theme for its bottom sheet.
     */
    public static final int bottomSheetStyle = 2131886321;
    public static final int styleC = 2131886323;
    public static final int styleD = 2131886324;
}
