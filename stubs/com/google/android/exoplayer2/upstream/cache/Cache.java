// Stand-in for ExoPlayer's Cache (media player library): a media cache that is released when done.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {

    void release();
}
