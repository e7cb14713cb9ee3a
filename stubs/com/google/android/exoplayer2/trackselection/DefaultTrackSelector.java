// Stand-in for ExoPlayer's DefaultTrackSelector (media player library): the track selection parameters the app builds.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {

    public static final class Parameters {

        private Parameters() {
        }
    }

    public static final class ParametersBuilder {

        public ParametersBuilder(Context context) {
        }

        /**
         * The context is ignored, and the built parameters hold no settings.
         */
        public Parameters build() {
            return new Parameters();
        }
    }
}
