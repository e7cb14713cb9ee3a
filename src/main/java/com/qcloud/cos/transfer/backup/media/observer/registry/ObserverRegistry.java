/*
 * Base registry holding an ordered list of MediaChangeListeners, initially empty. dispatchChange
 * calls each listener in insertion order, on the caller's thread.
 */
package com.qcloud.cos.transfer.backup.media.observer.registry;

import android.net.Uri;

import java.util.LinkedList;
import java.util.List;

public class ObserverRegistry {
    private List<MediaChangeListener> listeners = new LinkedList<>();

    public void dispatchChange(boolean selfChange, Uri uri) {
        for (MediaChangeListener listener : listeners) {
            listener.onMediaChanged(selfChange, uri);
        }
    }
}
