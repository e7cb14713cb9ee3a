// Stand-in for ExoPlayer's SimpleExoPlayer (media player library): keeps the play state, source and position the app sets; there is no decoder, so nothing is rendered and the position does not advance.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int currentWindowIndex;
    private long currentPosition;

    /**
     * The builder's context and renderers are ignored here, while ExoPlayer's player builds its
     * renderers from them.
     */
    protected SimpleExoPlayer(Builder builder) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * handleAudioFocus is ignored here; ExoPlayer requests and manages audio focus when it is
     * true.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        currentWindowIndex = windowIndex;
        currentPosition = positionMs;
    }

    @Override
    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public long getContentPosition() {
        return currentPosition;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            currentWindowIndex = 0;
            currentPosition = 0;
        }
        // The state stays buffering. Unlike ExoPlayer, nothing loads here, so the state never
        // reaches ready or ended and no error is reported.
        playbackState = STATE_BUFFERING;
        notifyStateChanged();
    }

    @Override
    public void retry() {
        if (mediaSource != null && playbackState == STATE_IDLE) {
            prepare(mediaSource, false, false);
        }
    }

    @Override
    public void stop(boolean reset) {
        if (reset) {
            mediaSource = null;
            currentWindowIndex = 0;
            currentPosition = 0;
        }
        playbackState = STATE_IDLE;
        notifyStateChanged();
    }

    @Override
    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }
}
