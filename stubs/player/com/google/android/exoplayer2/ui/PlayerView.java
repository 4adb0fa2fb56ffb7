/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
    }

    /**
     * This does nothing here, whereas ExoPlayer's view shows the player's video.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }

    public void setPlaybackPreparer(PlaybackPreparer preparer) {
    }
}
