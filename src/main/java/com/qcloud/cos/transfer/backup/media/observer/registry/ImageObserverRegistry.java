/*
 * Listener registry fed by a throttled observer on MediaStore's external images URI. Each
 * forwarded change fans out through dispatchChange to the registry's listeners.
 */
package com.qcloud.cos.transfer.backup.media.observer.registry;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;

import com.qcloud.cos.transfer.backup.media.observer.ThrottledContentObserver;

public class ImageObserverRegistry extends ObserverRegistry {
    private ContentObserver observer;

    public ImageObserverRegistry(Context context) {
        observer = new ImageObserverRegistry.ImageContentObserver(this);
        // Registration goes through the application context. Passing true for descendants also
        // reports changes to individual image rows beneath the collection URI.
        context.getApplicationContext().getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /**
     * Holds the registry it forwards to, so the observer and the registry reference each other.
     */
    static class ImageContentObserver extends ThrottledContentObserver {
        private ImageObserverRegistry registry;

        public ImageContentObserver(ImageObserverRegistry registry) {
            this.registry = registry;
        }

        @Override
        public void onMediaChanged(boolean selfChange, Uri uri) {
            registry.dispatchChange(selfChange, uri);
        }

    }
}
