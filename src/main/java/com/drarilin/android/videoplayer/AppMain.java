/*
 * Application subclass that keeps a static handle to itself, so static code can reach the app
 * context and resources without being passed a Context. It also holds the channel kinds that
 * ChalListParser rebuilds and the screens read, and it builds ExoPlayer data source factories over
 * HTTP.
 */
package com.drarilin.android.videoplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.data.Chal;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.rendara.utils.OKHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMain extends Application {
    /**
     * The local forcetv service that Utils.FORCETV_URL names.
     */
    public static String host = "http://127.0.0.1:9906";
    /**
     * The kinds in the channel list's order, and each kind's channels by its name.
     */
    public static List<Chal> kindKeys = new ArrayList<>();
    /**
     * Keyed by kind name, so two kinds with the same name share one entry: the later kind's
     * channels replace the earlier ones, while kindKeys still holds both kinds.
     */
    public static Map<String, ArrayList<Chal>> kindVals = new HashMap<>();
    private static AppMain app;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppCtx and getAppRes work only after this line; before onCreate runs, getAppCtx
        // returns null and getAppRes throws.
        app = this;
    }

    public static Context getAppCtx() {
        return app;
    }

    public static Resources getAppRes() {
        return app.getResources();
    }

    public static String getUrlStr(String url, Map<String, String> headers) {
        return OKHttpUtils.getIns().getUrlStr(url, headers);
    }

    public static DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(app, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public static HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory("playback", bandwidthMeter);
    }

    /**
     * No extension renderers are bundled.
     */
    public static boolean useExtensionRenderers() {
        return false;
    }
}
