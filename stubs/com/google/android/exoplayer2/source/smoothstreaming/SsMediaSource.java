// Stand-in for ExoPlayer's SsMediaSource (media player library): a SmoothStreaming stream at a URI, read through a data source factory.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends UriMediaSource {
    private SsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory extends UriMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        /**
         * Keeps only the URI; ExoPlayer's source reads the stream through the factory's data
         * sources.
         */
        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri);
        }
    }
}
