// Stand-in for ExoPlayer's RenderersFactory (media player library): makes the renderers of a player.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
