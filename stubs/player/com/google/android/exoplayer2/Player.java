/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * The library's EventListener has more callbacks, such as onTimelineChanged. This stub
     * declares only these four.
     */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity(int reason);

        void onPlayerError(ExoPlaybackException error);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }

    abstract class DefaultEventListener implements EventListener {
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        public void onPositionDiscontinuity(int reason) {
        }

        public void onPlayerError(ExoPlaybackException error) {
        }

        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }
}
