/*
 * Applies the interval throttle separately to each key, keeping each key's last accepted time in a
 * concurrent map measured with SystemClock.uptimeMillis; forget removes an entry by key.
 */
package com.qcloud.cos.base.ui.throttle;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 每个key对应的间隔阀门
 */
public class KeyedIntervalGate<T> {
    private Map<T, Long> lastSeenTimes = new ConcurrentHashMap<>();
    private long intervalMillis;

    public KeyedIntervalGate(long interval, TimeUnit timeUnit) {
        this.intervalMillis = timeUnit.toMillis(interval);
    }

    private long now() {
        return SystemClock.uptimeMillis();
    }

    public boolean tryAcquire(T key) {
        Long last = lastSeenTimes.get(key);
        long current = now();
        if (last == null) {
            lastSeenTimes.put(key, current);
            return true;
        }

        // The stored time changes only when a call passes, so with a 1000 ms interval a key
        // accepted at 0 passes again at 1001.
        if (current - last > intervalMillis) {
            lastSeenTimes.put(key, current);
            return true;
        } else {
            return false;
        }
    }

    public void forget(String key) {
        lastSeenTimes.remove(key);
    }
}
