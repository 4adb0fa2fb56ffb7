package com.example.cyplayback.huanqiu;

import android.content.Context;

import java.io.File;

public class Clean {
    /**
     * Deletes the app's cache folders; files, preferences and the user-info file stay.
     */
    public static void cleanApplicationData(Context context) {
        Utils.delete(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not mounted, so it is skipped
        // then.
        if (externalCache != null) {
            Utils.delete(externalCache);
        }
    }
}
