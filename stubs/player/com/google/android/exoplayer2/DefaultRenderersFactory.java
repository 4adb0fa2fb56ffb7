/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    /**
     * All arguments are ignored, unlike ExoPlayer, which keeps them to build renderers.
     */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
