/*
 * Installs a touch listener on a TouchImageView that decides when the view's parent may intercept
 * its gestures.
 */
package com.qcloud.cos.base.ui.widget;

import android.view.MotionEvent;

import com.ortiz.touchview.TouchImageView;

public final class TouchImageHelper {

  public static void setupTouchHandling(TouchImageView touchImageView) {
    touchImageView.setOnTouchListener((v, event) -> {
      // Keep the parent from intercepting while zooming or while the image can still scroll
      if (event.getPointerCount() >= 2 || v.canScrollHorizontally(1) && touchImageView
          .canScrollHorizontally(-1)) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Returning false lets the TouchImageView handle down and move itself; every other
            // event is consumed by the listener and returns true.
            return false;
          case MotionEvent.ACTION_UP:
            v.getParent().requestDisallowInterceptTouchEvent(false);
            // fall through
          default:
            return true;
        }
      }
      return true;
    });
  }
}
