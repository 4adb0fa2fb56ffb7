/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.util.EventLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays nothing: prepare() logs the stream and the programme's start and end, then reports
 * buffering, ready, and ended once the programme's length has passed on the main looper.
 */
public class SimpleExoPlayer {
    private static final String TAG = "SimpleExoPlayer";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addMetadataOutput(EventLogger output) {
    }

    public void addAudioDebugListener(EventLogger listener) {
    }

    public void addVideoDebugListener(EventLogger listener) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    /**
     * This is always 0 here and seekTo ignores its arguments, while ExoPlayer reports and moves
     * the real position.
     */
    public long getContentPosition() {
        return 0;
    }

    public void seekTo(int windowIndex, long positionMs) {
    }

    public void prepare(HlsMediaSource source, boolean resetPosition, boolean resetState) {
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, String.format("prepare uri=%s start=%s end=%s", source.getUri(), source.getStartTime(), source.getEndTime()));
        handler.post(() -> report(Player.STATE_BUFFERING));
        handler.post(() -> report(Player.STATE_READY));
        long lengthMs = (Long.parseLong(source.getEndTime()) - Long.parseLong(source.getStartTime())) * 1000;
        handler.postDelayed(() -> report(Player.STATE_ENDED), lengthMs);
    }

    private void report(int state) {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
