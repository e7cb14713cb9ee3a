/*
 * Lets a caller switch on a flag that makes this layout take every touch gesture away from its
 * children, starting with ACTION_DOWN, and handle it itself.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 事件拦截布局
 */
public class InterceptorLayout extends ConstraintLayout {
  private boolean intercepting = false;

  public InterceptorLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setIntercepting(boolean intercepting) {
    this.intercepting = intercepting;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return intercepting;
  }
}
