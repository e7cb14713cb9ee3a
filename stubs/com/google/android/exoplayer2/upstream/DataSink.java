// Stand-in for ExoPlayer's DataSink (media player library): where media bytes are written to.
package com.google.android.exoplayer2.upstream;

public interface DataSink {

    interface Factory {
    }
}
