/*
 * Callback that ObserverRegistry invokes for every media change it dispatches.
 */
package com.qcloud.cos.transfer.backup.media.observer.registry;

import android.net.Uri;

public interface MediaChangeListener {
    void onMediaChanged(boolean selfChange, Uri uri);
}
