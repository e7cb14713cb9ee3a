// Stand-in for ExoPlayer's DefaultRenderersFactory (media player library): the platform renderers, with the extension renderer mode the app sets.
package com.google.android.exoplayer2;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private int extensionRendererMode = EXTENSION_RENDERER_MODE_OFF;

    /**
     * The context is ignored here, while ExoPlayer keeps it to build renderers.
     */
    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setExtensionRendererMode(@ExtensionRendererMode int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtensionRendererMode {
    }
}
