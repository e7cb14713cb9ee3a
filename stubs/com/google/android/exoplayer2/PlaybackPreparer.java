// Stand-in for ExoPlayer's PlaybackPreparer (media player library): called by the player view to prepare playback again.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {

    void preparePlayback();
}
