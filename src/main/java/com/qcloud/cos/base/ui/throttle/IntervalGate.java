/*
 * Lets a call through on the first call, or when more than intervalMillis has passed since the
 * previous call.
 */
package com.qcloud.cos.base.ui.throttle;

/**
 * 间隔阀门
 */
public class IntervalGate {
    private long intervalMillis;
    private long lastCallTime;

    public IntervalGate(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastCallTime = 0;
    }

    public boolean tryAcquire() {
        long current = System.currentTimeMillis();
        boolean pass = lastCallTime == 0 || current - lastCallTime > intervalMillis;
        // This is set even when the call is refused, so steady calls closer together than the
        // interval keep failing.
        lastCallTime = current;

        return pass;
    }
}
