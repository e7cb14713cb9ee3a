// Stand-in base for ExoPlayer's media sources (media player library): a media at a URI; its factory takes a data source factory and a DRM session manager, as the real ones do.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.upstream.DataSource;

public abstract class UriMediaSource implements MediaSource {
    private final Uri uri;

    protected UriMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public abstract static class Factory<F extends Factory<F>> {
        protected final DataSource.Factory dataSourceFactory;
        /**
         * The manager is only stored here; ExoPlayer's factories hand it to each source they
         * create.
         */
        protected DrmSessionManager drmSessionManager = DrmSessionManager.getDummyDrmSessionManager();

        protected Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @SuppressWarnings("unchecked")
        public F setDrmSessionManager(DrmSessionManager drmSessionManager) {
            this.drmSessionManager = drmSessionManager;
            return (F) this;
        }
    }
}
