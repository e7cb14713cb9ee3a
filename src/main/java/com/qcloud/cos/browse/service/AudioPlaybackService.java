/*
 * A bound service that owns a single lazily created ExoPlayer and plays audio URIs through it.
 * Clients bind, get the service from LocalBinder, then call play to attach an optional control
 * view and start playback. They call detachView to unhook the view and stop. onDestroy releases
 * the player.
 */
package com.qcloud.cos.browse.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.ui.PlayerControlView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class AudioPlaybackService extends Service {

    /**
     * Stays null until the first getPlayer call, then is reused for the rest of the service's
     * life.
     */
    private ExoPlayer player;

    private ExoPlayer getPlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
        }
        return player;
    }

    public void play(Uri uri, PlayerControlView controlView) {
        ExoPlayer player = getPlayer();
        if (controlView != null) {
            controlView.setPlayer(player);
        }
        // Each call builds a new progressive source for the uri and prepares the shared player
        // with it, replacing whatever was loaded before.
        DefaultDataSourceFactory dataSourceFactory
                = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "COSBrowser"));
        ProgressiveMediaSource audioSource
                = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(audioSource);
        // Playback starts as soon as enough has buffered, with no separate start call needed.
        player.setPlayWhenReady(true);
    }

    public void detachView(PlayerControlView controlView) {
        getPlayer();
        if (controlView != null) {
            controlView.setPlayer(null);
        }
        if (this.player != null) {
            // Passing true also resets the player and drops the prepared media, so a later play
            // must prepare a source again.
            this.player.stop(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null here means neither play nor detachView ever ran, so there is nothing to release.
        if (player != null) {
            player.release();
        }
    }
}
