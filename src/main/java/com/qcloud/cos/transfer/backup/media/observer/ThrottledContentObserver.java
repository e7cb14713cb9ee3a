/*
 * Base content observer that forwards changes to onMediaChanged and drops repeats of one URI
 * arriving within a second. A null handler makes onChange run on the thread that delivers it.
 */
package com.qcloud.cos.transfer.backup.media.observer;

import android.database.ContentObserver;
import android.net.Uri;

public abstract class ThrottledContentObserver extends ContentObserver {
    private long throttleIntervalMillis = 1000;
    private long lastChangeTime;
    private Uri lastUri;

    public ThrottledContentObserver() {
        super(null);
    }

    // A change for the same URI within the throttle interval is ignored.
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        long currentTime = System.currentTimeMillis();
        // Example: a first change at t=1000 is forwarded because lastUri is null. The same URI at
        // 1800 is dropped (800 ≤ 1000), while at 2100 it passes. A different URI always passes.
        if (currentTime - lastChangeTime > throttleIntervalMillis
                || lastUri == null || !lastUri.equals(uri)) {
            onMediaChanged(selfChange, uri);
            lastUri = uri;
            lastChangeTime = currentTime;
        }
    }

    public abstract void onMediaChanged(boolean selfChange, Uri uri);
}
