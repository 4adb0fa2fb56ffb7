/* Stand-in for the 2.7-era ExoPlayer that this app calls (no registry serves it): only the members the app uses. */
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** The user's token and id that the stream requests carry. */
    public static String userToken, userId;

    public static void setUserAgent(String token, String agent, String uid) {
        userToken = token;
        userId = uid;
    }
}
