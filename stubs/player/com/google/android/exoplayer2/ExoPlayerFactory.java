/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    /**
     * Both arguments are ignored, and the player returned plays nothing.
     */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
