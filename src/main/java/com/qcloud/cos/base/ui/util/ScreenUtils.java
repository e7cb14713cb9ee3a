/*
 * Reads display values and adjusts how an activity's window draws under the status bar.
 * getStatusBarHeight looks the height up by resource name in the system package, and
 * setLightStatusBar toggles one flag while keeping the others. applyTranslucentStatus lays the
 * page out edge to edge, then makes the content root fit the system windows. It must run after the
 * content view is set, or that last step is skipped.
 */
package com.qcloud.cos.base.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The height of the system status bar in pixels, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, hence the 0 fallback.
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * Dark status bar icons on a light page when light is set, light icons otherwise (API 23+).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light-status-bar flag exists from API 23 on; on older releases the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Reading the current flags and changing one bit leaves the other system UI flags in
        // place.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Makes the status bar transparent over the page's own background. The content view's root
     * fits the system windows, so the page is not drawn under the status bar icons.
     */
    public static void applyTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // While the translucent flag is set, the system draws its own scrim. Clearing it and
        // letting the window draw the bar background is what allows the transparent color to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // These flags lay the page out under the status bar; the fitsSystemWindows step below then
        // insets the content root.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // If no content view is set yet there is no child, and this step is skipped.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }
}
