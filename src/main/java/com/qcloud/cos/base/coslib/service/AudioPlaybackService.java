/*
 * Bound service meant for audio playback; binding returns a new empty LocalBinder each time, and
 * destruction releases the ExoPlayer if one is held.
 */
package com.qcloud.cos.base.coslib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * 用于播放音频的服务
 */
public class AudioPlaybackService extends Service {

    private ExoPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Not sticky, so if the system kills the process the service is not recreated to redeliver
        // this start.
        return START_NOT_STICKY;
    }


    public class LocalBinder extends Binder {

    }
}
