/*
 * Listener registry fed by a throttled observer on MediaStore's external video URI. Each forwarded
 * change fans out through dispatchChange to the registry's listeners.
 */
package com.qcloud.cos.transfer.backup.media.observer.registry;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;

import com.qcloud.cos.transfer.backup.media.observer.ThrottledContentObserver;

public class VideoObserverRegistry extends ObserverRegistry {
    private ContentObserver observer;

    public VideoObserverRegistry(Context context) {
        observer = new VideoContentObserver(this);
        // Registration goes through the application context. Passing true for descendants also
        // reports changes to individual video rows beneath the collection URI.
        context.getApplicationContext().getContentResolver()
                .registerContentObserver(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /**
     * Holds the registry it forwards to, so the observer and the registry reference each other.
     */
    static class VideoContentObserver extends ThrottledContentObserver {
        private VideoObserverRegistry registry;

        public VideoContentObserver(VideoObserverRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void onMediaChanged(boolean selfChange, Uri uri) {
            registry.dispatchChange(selfChange, uri);
        }

    }
}
