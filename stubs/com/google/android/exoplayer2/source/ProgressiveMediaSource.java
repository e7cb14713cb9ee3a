// Stand-in for ExoPlayer's ProgressiveMediaSource (media player library): a progressive (file or HTTP) media at a URI, read through a data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ProgressiveMediaSource extends UriMediaSource {
    private ProgressiveMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory extends UriMediaSource.Factory<Factory> {
        public Factory(DataSource.Factory dataSourceFactory) {
            super(dataSourceFactory);
        }

        /**
         * Keeps only the URI; ExoPlayer's source reads the media through the factory's data
         * sources.
         */
        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
