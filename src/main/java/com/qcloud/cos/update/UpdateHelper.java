/*
 * Eagerly created singleton whose state is a plain Object field with no synchronization; callers
 * cast what they read.
 */
package com.qcloud.cos.update;

/**
 * Holds the last known update state; null until one is set.
 */
public class UpdateHelper {
    private static final UpdateHelper instance = new UpdateHelper();

    private Object state;

    public static UpdateHelper getInstance() {
        return instance;
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }
}
