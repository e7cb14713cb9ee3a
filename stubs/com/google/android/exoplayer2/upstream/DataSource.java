// Stand-in for ExoPlayer's DataSource (media player library): where media bytes are read from.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
