// Stand-in for ExoPlayer's ErrorMessageProvider (media player library): turns a playback error into a message for the player view.
package com.google.android.exoplayer2.util;

import android.util.Pair;

public interface ErrorMessageProvider<T extends Throwable> {

    Pair<Integer, String> getErrorMessage(T throwable);
}
