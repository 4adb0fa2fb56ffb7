/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Unlike ExoPlayer, there is no check here that type is TYPE_SOURCE.
     */
    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
