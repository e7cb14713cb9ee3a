// Stand-in for ExoPlayer's MediaSource (media player library): the media a player is prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
