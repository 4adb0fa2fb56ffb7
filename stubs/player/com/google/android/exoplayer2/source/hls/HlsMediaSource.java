/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/** An HLS stream cut to one programme: the URI with the programme's start and end in seconds. */
public final class HlsMediaSource {
    private final Uri uri;
    private final String startTime;
    private final String endTime;

    private HlsMediaSource(Uri uri, String startTime, String endTime) {
        this.uri = uri;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Uri getUri() {
        return uri;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener, String startTime, String endTime) {
            return new HlsMediaSource(uri, startTime, endTime);
        }
    }
}
