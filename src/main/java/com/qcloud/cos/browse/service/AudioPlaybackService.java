package com.qcloud.cos.browse.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.ui.PlayerControlView;

import d.b.a.a.Ta;
import d.b.a.a.ea;
import d.b.a.a.k.M;
import d.b.a.a.n.y;
import d.b.a.a.o.Z;

/**
 * Bound-only service; one player instance is shared by every caller until onDestroy releases it.
 */
public class AudioPlaybackService extends Service {

    private ea player;

    /**
     * The player is created lazily on first use and reused afterwards.
     */
    private ea getPlayer() {
        if (player == null) {
            player = new Ta.a_2(this).a();
        }
        return player;
    }

    public void play(Uri uri, PlayerControlView controlView) {
        ea player = getPlayer();
        if (controlView != null) {
            controlView.setPlayer(player);
        }
        y dataSourceFactory
                = new y(this, Z.a(this, "COSBrowser"));
        M audioSource
                = new M.a_2(dataSourceFactory).a(uri);
        player.a(audioSource);
        player.c(true);
    }

    public void detachView(PlayerControlView controlView) {
        getPlayer();
        if (controlView != null) {
            controlView.setPlayer(null);
        }
        if (this.player != null) {
            this.player.b(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Hands back the service object itself, so binding works only from within the same process.
     */
    public class LocalBinder extends Binder {

        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }
}
