// Stand-in for ExoPlayer's CacheEvictor (media player library): decides what a media cache drops.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
