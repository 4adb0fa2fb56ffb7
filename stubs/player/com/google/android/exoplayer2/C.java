/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
