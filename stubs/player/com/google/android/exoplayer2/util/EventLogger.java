/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2.util;

import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Logs the player's state changes. */
public class EventLogger extends Player.DefaultEventListener implements MediaSourceEventListener {
    /**
     * The selector is ignored, and only state changes are logged, unlike ExoPlayer's logger.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("EventLogger", "state [" + playWhenReady + ", " + playbackState + "]");
    }
}
