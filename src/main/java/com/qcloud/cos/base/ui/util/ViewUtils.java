/*
 * Wraps common visibility and enabled-state changes on views so callers can pass booleans.
 */
package com.qcloud.cos.base.ui.util;

import android.view.View;
import android.widget.ImageView;

public class ViewUtils {

    /**
     * VISIBLE when visible, otherwise GONE.
     */
    public static void setVisible(View view, boolean visible) {
        // GONE frees the view's space in the layout, unlike the INVISIBLE that setCheckState uses.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The check mark stays in the layout when unchecked (INVISIBLE), so rows keep their width.
     */
    public static void setCheckState(ImageView checkView, boolean checked) {
        checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
