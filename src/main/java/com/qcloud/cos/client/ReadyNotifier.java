/*
 * Serves as an Espresso IdlingResource whose idle state is a flag set by app code; it starts idle,
 * and setReady(true) notifies any registered callback.
 */
package com.qcloud.cos.client;

import androidx.test.espresso.IdlingResource;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReadyNotifier implements IdlingResource {
    private AtomicBoolean ready = new AtomicBoolean(true);
    private volatile ResourceCallback callback;

    /**
     * Setting false only marks the resource busy; the callback fires only on true.
     */
    public void setReady(boolean ready) {
        this.ready.set(ready);
        if (ready && callback != null) {
            callback.onTransitionToIdle();
        }
    }

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public boolean isIdleNow() {
        return ready.get();
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }
}
