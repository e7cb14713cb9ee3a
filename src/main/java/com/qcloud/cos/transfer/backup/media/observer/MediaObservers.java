/*
 * Singleton whose constructor creates a video registry and an image registry. Each registry
 * registers a throttled content observer for its MediaStore external-content URI on the
 * application's content resolver.
 */
package com.qcloud.cos.transfer.backup.media.observer;

import android.content.Context;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.qcloud.cos.transfer.backup.media.observer.registry.ImageObserverRegistry;
import com.qcloud.cos.transfer.backup.media.observer.registry.VideoObserverRegistry;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaObservers {
    @Inject
    public MediaObservers(Context context) {
        new VideoObserverRegistry(context);
        new ImageObserverRegistry(context);
        new MutableLiveData<>();
        new MutableLiveData<>();
        new MediatorLiveData<>();
        new MutableLiveData<>();
    }
}
