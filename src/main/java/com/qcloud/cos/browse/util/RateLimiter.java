/*
 * Decides whether an update may pass now, allowing at most one per interval for the same key while
 * the work is not yet complete.
 */
package com.qcloud.cos.browse.util;

import java.util.Locale;

public class RateLimiter {

    private long lastTimeMillis;
    private long intervalMillis;
    private int lastKey; // 用于根据 key 进行控制更新


    public RateLimiter(long intervalMillis) {
        this(-1L, intervalMillis);
    }

    /**
     * RateLimiter
     * @param size 未使用
     * @param intervalMillis 时间间隔
     */
    public RateLimiter(long size, long intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Starting the clock now means an early call with a matching key is held back; lastKey -1
        // lets the first call with any other key through.
        this.lastTimeMillis = System.currentTimeMillis();
        this.lastKey = -1;
    }

    public boolean tryAcquire(long size, long current, int key) {
        // A negative size throws instead of being treated as unknown.
        if (size < 0) {
            throw new RuntimeException(String.format(Locale.ENGLISH,
                    "error size = %d, please set proper size first!!", size));
        }

        long nowMillis = System.currentTimeMillis();

        // Rejected only when all three hold: still inside the interval, not yet complete, and the
        // same key as last time. Reaching size or a new key always passes and restarts the
        // interval.
        if (nowMillis < lastTimeMillis + intervalMillis && current < size && lastKey == key) {
            return false;
        }

        // 标记时间戳
        lastTimeMillis = nowMillis;

        // 更新 key
        lastKey = key;
        return true;
    }
}
