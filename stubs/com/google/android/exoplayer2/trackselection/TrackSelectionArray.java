// Stand-in for ExoPlayer's TrackSelectionArray (media player library): the selected tracks, passed to track listeners.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
