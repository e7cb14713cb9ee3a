/*
 * Holds fixed integer ids, each set once in the static initializer; feedbackDialogWidth is read
 * through getDimensionPixelSize to size the feedback dialog.
 */
package com.qcloud.cos.base.ui;

public final class DimenIds {

    public static final int feedbackDialogWidth;

    public static final int dimen7f0700bc;

    public static final int dimen7f0700bd;

    public static final int dimen7f0701c0;


    static {
        feedbackDialogWidth = 0x7f070092;
        dimen7f0700bc = 0x7f0700bc;
        dimen7f0700bd = 0x7f0700bd;
        dimen7f0701c0 = 0x7f0701c0;
    }
}
