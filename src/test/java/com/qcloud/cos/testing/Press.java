/*
 * These test helpers fail a JUnit assertion unless a view is showing, before they click it or
 * check that it lies fully inside its window.
 */
package com.qcloud.cos.testing;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

/** Presses a view as a user would: only one that the screen shows. */
public final class Press {
    private Press() {
    }

    public static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        // The click runs only after the isShown assertion passes, so a hidden view fails the test
        // instead of being clicked.
        view.performClick();
    }

    /** A view is shown with a size of its own, wholly inside its window. */
    public static void assertOnScreen(View view) {
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("no size: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible. Comparing the
        // visible size with the view's own size also rejects a view clipped by its window or a
        // parent.
        assertTrue("off screen: " + view, view.getGlobalVisibleRect(visible)
                && visible.width() == view.getWidth() && visible.height() == view.getHeight());
    }
}
