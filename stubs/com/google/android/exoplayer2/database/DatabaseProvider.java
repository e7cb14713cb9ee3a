// Stand-in for ExoPlayer's DatabaseProvider (media player library): the database a media cache keeps its index in.
package com.google.android.exoplayer2.database;

public interface DatabaseProvider {
}
