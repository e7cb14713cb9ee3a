package com.qcloud.cos.transfer.backup.media.observer;

import android.content.Context;

import androidx.lifecycle.p;
import androidx.lifecycle.r;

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
        new r<>();
        new r<>();
        new p<>();
        new r<>();
    }
}
