// Stand-in for ExoPlayer's FileDataSource (media player library): reads of local files.
package com.google.android.exoplayer2.upstream;

public final class FileDataSource implements DataSource {

    public static final class Factory implements DataSource.Factory {
    }
}
