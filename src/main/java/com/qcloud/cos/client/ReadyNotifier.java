package com.qcloud.cos.client;

import c.t.a.a;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReadyNotifier implements a {
    private AtomicBoolean ready = new AtomicBoolean(true);
    private volatile a.a_2 callback;

    public void setReady(boolean ready) {
        this.ready.set(ready);
        if (ready && callback != null) {
            callback.a();
        }
    }

}
