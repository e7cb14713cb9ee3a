/*
 * Offers priority-based consume and product calls plus a LiveData view of LightTaskCount; the
 * static instance is set only by the private constructor.
 */
package com.qcloud.cos.base.coslib.api.monitor;

import androidx.lifecycle.LiveData;

public class LightTaskMonitor {

    private LightTaskMonitor() {
        instance = this;
    }

    private static LightTaskMonitor instance;

    public void consume(int priority, int onceConsume) {

    }

    public void product(int priority) {

    }

    public LiveData<LightTaskCount> asLiveData() {
        return null;
    }
}
