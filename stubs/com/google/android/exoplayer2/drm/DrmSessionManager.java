// Stand-in for ExoPlayer's DrmSessionManager (media player library): the manager that handles no DRM.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
    DrmSessionManager DUMMY = new DrmSessionManager() {
    };

    static DrmSessionManager getDummyDrmSessionManager() {
        return DUMMY;
    }
}
