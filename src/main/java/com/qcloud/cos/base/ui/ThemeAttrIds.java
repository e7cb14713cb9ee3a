/*
 * Holds three integer ids, each assigned once in the static initializer and never changed
 * afterward.
 */
package com.qcloud.cos.base.ui;

public final class ThemeAttrIds {

    public static final int attr7f01000f;

    public static final int attr7f010010;

    public static final int attr7f010011;

    static {
        attr7f01000f = 0x7f01000f;
        attr7f010010 = 0x7f010010;
        attr7f010011 = 0x7f010011;
    }


}
