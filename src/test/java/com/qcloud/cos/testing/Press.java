package com.qcloud.cos.testing;

import static org.junit.Assert.assertTrue;

import android.view.View;

/** Presses a view as a user would: only one that the screen shows. */
public final class Press {
    private Press() {
    }

    public static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
    }
}
