/*
 * A Scroller that replaces every requested scroll duration with the one given to its constructor,
 * so each scroll takes the same time whatever its distance.
 */
package com.qcloud.cos.base.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 通用的定制动画速率Scroller
 */
public class FixedDurationScroller extends Scroller {
    /**
     * Duration in milliseconds used by both startScroll overrides.
     */
    private int duration;

    public FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        //使用固定时长
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        //使用固定时长
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
