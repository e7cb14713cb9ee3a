/*
 * Lets the first child slide horizontally to reveal the second child as a menu, using a
 * ViewDragHelper that moves both children together. Touches go through onInterceptTouchEvent and
 * onTouchEvent to the helper, whose DragCallback clamps positions, shifts the other child by the
 * same dx and picks a resting position on release. computeScroll keeps driving that settle
 * animation frame by frame. A tap counts as a click only when few position changes happened since
 * the finger went down, and it is reported through the separate "real" click listener.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class HorizontalDragLayout extends LinearLayout {
    /**
     * Number of drag position changes since the last ACTION_DOWN; onTouchEvent uses it to tell a
     * tap from a drag.
     */
    private int dragCount = 0;
    private ViewDragHelper dragHelper = ViewDragHelper.create(this, new DragCallback());
    /**
     * Left edge most recently reported by onViewPositionChanged; onViewReleased compares it with
     * half the menu width.
     */
    private int dragOffset = 0;
    private int menuWidth = 0;
    private View.OnClickListener realClickListener;
    private View contentView;
    private View backView;

    public HorizontalDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizontalDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void disableDrag() {
        // Swapping in a helper whose callback captures nothing stops any child from being dragged;
        // the old helper's gesture state is dropped with it.
        dragHelper = ViewDragHelper.create(this, new NoDragCallback());
    }

    public void setDragEnabled(boolean dragEnabled) {
        dragHelper = dragEnabled ? ViewDragHelper.create(this, new DragCallback()) : ViewDragHelper.create(this, new NoDragCallback());
    }

    protected void onFinishInflate() {
        // At least two children are required: child 0 is the sliding content and child 1 is the
        // menu, which stays hidden until the first drag moves it.
        super.onFinishInflate();
        contentView = getChildAt(0);
        backView = getChildAt(1);
        backView.setVisibility(GONE);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper.shouldInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The clamp bounds and the release threshold are all computed from this width.
        menuWidth = backView.getMeasuredWidth();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Each new gesture restarts the move count, so a tap is judged only by the moves within
        // that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragCount = 0;
        }
        // Fewer than five position changes before the finger lifts is treated as a click; for
        // example, a drag that moved the view ten times fires nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && dragCount < 5) {
            if (realClickListener != null) {
                realClickListener.onClick(this);
            }
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the later MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setOnRealClickListener(View.OnClickListener onClickListener) {
        realClickListener = onClickListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private DragCallback() {
        }

        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be grabbed; dragging the menu also moves the content through
            // onViewPositionChanged.
            return child == contentView || child == backView;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With no padding, a 300px content view and a 100px menu, the content may sit between
            // -100 and 0, and the menu between 200 and 300, so the menu never separates from the
            // content's right edge.
            int minLeft = -getPaddingLeft() - menuWidth;
            int maxLeft = 0;
            if (child != contentView) {
                minLeft = (getPaddingLeft() + contentView.getMeasuredWidth()) - menuWidth;
                maxLeft = getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight();
            }
            left = Math.min(Math.max(left, minLeft), maxLeft);
            return left;
        }

        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat horizontal movement past the touch slop as a
            // drag of this child.
            return menuWidth;
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dragCount++;
            dragOffset = left;
            if (changedView == contentView) {
                // The child that was not dragged is shifted by the same dx so the two stay side by
                // side.
                backView.offsetLeftAndRight(dx);
            } else {
                contentView.offsetLeftAndRight(dx);
            }
            if (backView.getVisibility() == GONE) {
                backView.setVisibility(VISIBLE);
            }
            // Position changes bypass layout, so a redraw is requested explicitly.
            invalidate();
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean isClosed = true;
            super.onViewReleased(releasedChild, xvel, yvel);
            // A rightward fling faster than 800 px/s, or a slow release with the offset past minus
            // half the menu, snaps the content back to 0. For example, with a 200px menu, -80
            // returns to 0, while -120 or a fast leftward fling slides to -200 and exposes the
            // menu.
            if (((double) xvel) > 800.0d) {
                isClosed = false;
            } else if (!(((double) xvel) < -800.0d) && dragOffset > (-menuWidth) / 2) {
                isClosed = false;
            }
            int finalLeft = isClosed ? -menuWidth : 0;
            // The content view is always the one slid to the target, whichever child was released;
            // the menu follows through onViewPositionChanged.
            dragHelper.smoothSlideViewTo(contentView, finalLeft, 0);
            ViewCompat.postInvalidateOnAnimation(HorizontalDragLayout.this);
        }
    }

    private class NoDragCallback extends ViewDragHelper.Callback {
        private NoDragCallback() {
        }

        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }
    }
}
