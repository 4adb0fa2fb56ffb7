/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
    /**
     * Always null in this stub. ExoPlayer returns the mapping once tracks are selected.
     */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public static final class MappedTrackInfo {
        public int getTrackTypeRendererSupport(int trackType) {
            return 0;
        }
    }
}
