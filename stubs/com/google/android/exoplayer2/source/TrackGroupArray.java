// Stand-in for ExoPlayer's TrackGroupArray (media player library): the tracks of the media, passed to track listeners.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
