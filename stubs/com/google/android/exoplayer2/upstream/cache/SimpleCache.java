// Stand-in for ExoPlayer's SimpleCache (media player library): a media cache in a folder, one instance per folder until released.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class SimpleCache implements Cache {
    private static final Set<File> lockedCacheDirs = new HashSet<>();

    private final File cacheDir;
    private boolean released;

    /**
     * The evictor and the database are ignored, and nothing is stored or indexed, unlike in
     * ExoPlayer's cache.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        synchronized (SimpleCache.class) {
            if (!lockedCacheDirs.add(cacheDir.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        synchronized (SimpleCache.class) {
            lockedCacheDirs.remove(cacheDir.getAbsoluteFile());
        }
    }
}
