/*
 * Holds a single integer id, fixed once in the static initializer.
 */
package com.qcloud.cos.base.ui;

public final class StyleIds {

    public static final int style7f0e0009;

    static {
        style7f0e0009 = 0x7f0e0009;
    }

}
