// Stand-in for ExoPlayer's ExoDatabaseProvider (media player library): the player's own index database.
package com.google.android.exoplayer2.database;

import android.content.Context;

public final class ExoDatabaseProvider implements DatabaseProvider {

    public ExoDatabaseProvider(Context context) {
    }
}
