// Stand-in for ExoPlayer's DashMediaSource (media player library): a DASH stream at a URI, read through a data source factory.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends UriMediaSource {
    private DashMediaSource(Uri uri) {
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
        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }
    }
}
