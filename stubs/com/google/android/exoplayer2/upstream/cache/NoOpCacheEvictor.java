// Stand-in for ExoPlayer's NoOpCacheEvictor (media player library): an evictor that drops nothing.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
}
