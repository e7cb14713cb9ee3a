// Stand-in for ExoPlayer's ExoPlayer interface (media player library): a player that plays media sources.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    void retry();

    void stop(boolean reset);
}
