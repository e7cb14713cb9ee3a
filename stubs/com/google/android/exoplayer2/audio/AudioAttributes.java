// Stand-in for ExoPlayer's AudioAttributes (media player library): the default audio attributes the app plays with.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes();

    private AudioAttributes() {
    }
}
