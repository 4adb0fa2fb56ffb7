/*
 * Runs a TV-style playback screen with a category list, a channel list, a horizontal row of dates,
 * a programme list and an ExoPlayer preview that can be expanded to full screen. Callbacks from
 * the ExActCls instance are moved onto the UI thread, either with runOnUiThread or through the
 * static MHandler, whose HIDE_LOGIN message fills the lists via initUIData. Choosing a category
 * fills the channel list, and choosing a channel or a date calls loadEpg. The programme list comes
 * back through MOnEpgListener into epgAdapter, and clicking a programme calls playEpg, which
 * builds an HLS source bounded by that programme's start and end timestamps. D-pad listeners move
 * focus between the areas by switching descendant focusability, while the player is built and
 * released around the lifecycle, keeping its resume position in fields that releasePlayer, the
 * error handler and playEpg all share.
 */
package com.example.cyplayback.huanqiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldeto.ChalAdapter;
import com.meldeto.EpgAdapter;
import com.meldeto.KindAdapter;
import com.meldeto.WeekAdapter;
import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.data.Chal;
import com.data.ChalDate;
import com.data.EpgObj;
import com.selvarel.ExActCls;
import com.selvarel.MSG;
import com.selvarel.interfaces.OnEpgListener;
import com.drarilin.android.videoplayer.AppMain;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.interfaces.OnAdapterItemListener;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.views.UpdateDialog;
import com.views.WeekDecoration;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnFocusChangeListener only to show the shadow around the windowed preview. Implements
 * PlaybackPreparer with an empty preparePlayback, so a retry request from the PlayerView does
 * nothing here.
 */
public class MainActivity extends BaseActivity implements View.OnFocusChangeListener, PlaybackPreparer {
    /**
     * Message codes for MHandler; EXIT_APP leads to exitFunc and LOGIN_OVER is posted from
     * onGetDataOver through Utils.sendMsg.
     */
    public static final int EXIT_APP = 4103;
    public static final int LOGIN_OVER = 4114;
    private static final String TAG = "TV_BACK";
    /**
     * Handled in MHandler, where it hides the spinner and writes selOrder and selTitle into the
     * channel label, separated by three spaces.
     */
    private static final int UPDATE_CURR_CHAL = 4098;
    /**
     * Static so the nested listener classes and other callers can reach it; it is replaced in
     * every onCreate and reaches the activity only through its hostCls field.
     */
    public static MHandler myHandler = null;
    /**
     * One meter shared by every track selector and data source factory, so bandwidth estimates
     * carry over when the player is rebuilt.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default cookie handler in onCreate; its policy is set once in
     * the static block.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private Dialog actDialog;
    private ExActCls acter;
    private FrameLayout back_list_v;
    private ChalAdapter chalAdapter;
    /**
     * Position last selected in chalList; MOnKeyListener subtracts the first visible position from
     * it to find the on-screen row.
     */
    private int chalIndex;
    private ListView chalList;
    private ChalAdapter.ViewHolder challastView;
    private EpgAdapter epgAdapter;
    private EventLogger eventLogger;
    private String imgUrls;
    /**
     * Set by onPlayerError and cleared at the end of playEpg; while it is true,
     * onPositionDiscontinuity keeps the resume fields current.
     */
    private boolean inErrorState;
    private boolean isPlaying;
    private KindAdapter kindAdapter;
    private int kindIndex;
    private FrameLayout kind_list_v;
    private KindAdapter.ViewHolder kindlastView;
    /**
     * Compared by identity in onTracksChanged so the same array is processed once; reset to null
     * whenever a new player is built.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    private ProgressBar loading;
    private MOnAdapterItemListener mOnAdapterItemListener;
    private MOnClickListener mOnClickListener;
    private MOnEpgListener mOnEpgListener;
    private MOnExActListener mOnExActListener;
    private MOnKeyListener mOnKeyListener;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Read and cleared in updateHeaders; when true, the current programme is replayed after the
     * headers are refreshed.
     */
    private boolean needRePlay;
    private ProgressDialog pBar;
    private SimpleExoPlayer player;
    /**
     * resumeWindow and resumePosition hold C.INDEX_UNSET and C.TIME_UNSET when there is nothing to
     * resume; playEpg seeks only when resumeWindow is set.
     */
    private long resumePosition;
    private int resumeWindow;
    private int selDateIndex;
    /**
     * Row whose title currently carries the suffix added on a programme click; selText holds its
     * text without the suffix so it can be restored when another row is chosen.
     */
    private EpgAdapter.ViewHolder selHolder;
    private String selText;
    /**
     * Copied from the player in releasePlayer and handed back through setPlayWhenReady in
     * initializePlayer, so a paused state survives a rebuild.
     */
    private boolean shouldAutoPlay;
    private ImageView startV;
    private DefaultTrackSelector trackSelector;
    private TextView tv_back_current_channel;
    private TextView tv_back_current_tv;
    private TextView tv_back_next_tv;
    /**
     * When true, the next programme click forgets selHolder instead of restoring its text, then
     * clears this flag.
     */
    private boolean updateEpg;
    private PlayerView videoPlayer;
    private ImageView videoShadow;
    private WeekAdapter weekAdapter;
    private RecyclerView weekRootV;
    private ListView kindList = null;
    private ListView epgList = null;
    private String selTitle = "";
    private String selOrder = "";
    /**
     * True from fullScreenVideo until Back is pressed; onKeyDown and onFocusChange both branch on
     * it.
     */
    private boolean fullScreen = false;
    /**
     * Reset to -1 in onResume whenever it holds a non-negative value.
     */
    private int mPositionWhenPaused = -1;
    public String link = null;
    /**
     * These three strings are passed to acter.init in the order comIdStr, keyStr, confStr.
     */
    private String keyStr = "forcetv";
    private String confStr = "conf";
    private String comIdStr = "9999";
    /**
     * Position of the last clicked programme; when playback ends, the row at epgIndex + 1 is
     * clicked, if it exists.
     */
    private int epgIndex = 0;

    /**
     * Holds the activity in hostCls, and release sets it to null; every callback checks hostCls
     * first, so calls after release do nothing. The other nested listener classes use the same
     * pattern.
     */
    private static class MOnAdapterItemListener implements OnAdapterItemListener {
        private MainActivity hostCls;

        public MOnAdapterItemListener(MainActivity mainActivity) {
            this.hostCls = mainActivity;
        }

        public void release() {
            this.hostCls = null;
        }

        /**
         * Records the selected date, asks for that date's programmes and drops selHolder, because
         * the programme rows are about to be replaced and the saved row would no longer match.
         */
        public void onItemSelected(View view, int selPos) {
            MLog.d(MainActivity.TAG, "onItemSelected " + selPos);
            if (this.hostCls != null) {
                this.hostCls.weekAdapter.setWeekSelIndex(selPos);
                this.hostCls.loadEpg(selPos);
                this.hostCls.selHolder = null;
            }
        }

        /**
         * A click reloads the programmes for selPos but leaves the selected date index unchanged.
         */
        public void onItemClicked(View view, int selPos) {
            if (this.hostCls != null) {
                this.hostCls.loadEpg(selPos);
            }
        }

        /**
         * Up sends focus to the player, Down to the programme list, and Left from the first date
         * to the channel list; other keys and positions do nothing here.
         */
        public void onItemKey(View view, final int selPos, int keyCode, KeyEvent event) {
            if (this.hostCls != null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        Utils.noFocus(this.hostCls.weekRootV);
                        // Blocking descendant focus stops the date items from taking focus back
                        // once it has left the row.
                        this.hostCls.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        Utils.onFocus(this.hostCls.videoPlayer, true);
                        return;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        Utils.noFocus(this.hostCls.weekRootV);
                        this.hostCls.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        // The selected date is passed to markCurDate before focus leaves, as the
                        // Left branch also does.
                        this.hostCls.weekAdapter.markCurDate(this.hostCls.weekAdapter.getWeekSelIndex());
                        Utils.onFocus(this.hostCls.epgList, true);
                        // setSelection is posted so it runs after the focus change has been
                        // processed, leaving the first programme selected.
                        this.hostCls.epgList.post(new Runnable() {
                            public void run() {
                                if (MOnAdapterItemListener.this.hostCls.epgList != null) {
                                    MOnAdapterItemListener.this.hostCls.epgList.setSelection(0);
                                }
                            }
                        });
                        return;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Only the first date leads left to the channel list; from any later date
                        // Left is not handled here.
                        if (selPos == 0) {
                            this.hostCls.weekAdapter.markCurDate(this.hostCls.weekAdapter.getWeekSelIndex());
                            Utils.noFocus(this.hostCls.weekRootV);
                            this.hostCls.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            Utils.onFocus(this.hostCls.chalList, false);
                            this.hostCls.chalList.post(new Runnable() {
                                public void run() {
                                    if (MOnAdapterItemListener.this.hostCls.chalList != null) {
                                        // Clears the activated state that the Right key set on the
                                        // channel row when focus left the channel list.
                                        if (MOnAdapterItemListener.this.hostCls.challastView != null) {
                                            MOnAdapterItemListener.this.hostCls.challastView.idTextV.setActivated(false);
                                            MOnAdapterItemListener.this.hostCls.challastView.nameTextV.setActivated(false);
                                        }
                                        // Puts the channel list back on the channel that
                                        // getSelChalIndex reports.
                                        MOnAdapterItemListener.this.hostCls.chalList.setSelection(MOnAdapterItemListener.this.hostCls.chalAdapter.getSelChalIndex());
                                    }
                                }
                            });
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * The programme list may arrive off the UI thread, so the adapter update is posted with
     * runOnUiThread, and hostCls is checked again inside run in case release happened in between.
     */
    private static class MOnEpgListener implements OnEpgListener {
        private MainActivity hostCls;

        public MOnEpgListener(MainActivity mainActivity) {
            this.hostCls = mainActivity;
        }

        public void release() {
            this.hostCls = null;
        }

        public void onUpdateEpg(final SparseArray<EpgObj> epgList) {
            if (this.hostCls != null) {
                this.hostCls.runOnUiThread(new Runnable() {
                    public void run() {
                        if (MOnEpgListener.this.hostCls != null) {
                            // Hides the spinner that was shown when a channel was selected or a
                            // programme clicked.
                            MOnEpgListener.this.hostCls.loading.setVisibility(View.GONE);
                            MOnEpgListener.this.hostCls.epgAdapter.setDatas(epgList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives login, token, data, update, payment and start-image events from acter; each UI
     * action is posted to the UI thread except onToken and onGetDataOver.
     */
    private static class MOnExActListener extends OnSimpleActListener {
        private MainActivity hostCls;

        public MOnExActListener(MainActivity mainActivity) {
            this.hostCls = mainActivity;
        }

        public void release() {
            this.hostCls = null;
        }

        /**
         * A failed login shows the blocking dialog with info. A successful one refreshes the
         * headers first, then calls scanChalList and checkUpdate on acter.
         */
        public void onAct(final boolean isLogin, final String info) {
            if (this.hostCls != null) {
                this.hostCls.runOnUiThread(new Runnable() {
                    public void run() {
                        if (MOnExActListener.this.hostCls != null) {
                            if (!isLogin) {
                               MOnExActListener.this.hostCls.showActDialog(info);
                            } else if (MOnExActListener.this.hostCls.acter != null) {
                               MOnExActListener.this.hostCls.updateHeaders();
                                MOnExActListener.this.hostCls.acter.scanChalList();
                                MOnExActListener.this.hostCls.acter.checkUpdate(MOnExActListener.this.hostCls);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Runs updateHeaders on the calling thread, unlike the other callbacks.
         */
        public void onToken() {
            if (this.hostCls != null) {
                this.hostCls.updateHeaders();
            }
        }

        /**
         * The handler checks both login and data state before entering the UI, so this message
         * alone does not switch screens.
         */
        public void onGetDataOver() {
            MLog.d(MainActivity.TAG, "onGetDataOver");
            if (this.hostCls != null) {
                Utils.sendMsg(MainActivity.myHandler, MainActivity.LOGIN_OVER);
            }
        }

        /**
         * Shows a dialog that cannot be cancelled, carrying the downloaded file and its
         * description; the window size is applied after show() from dimension resources.
         */
        public void onUpdate(final File apkF, final String desStr) {
            if (this.hostCls != null) {
                this.hostCls.runOnUiThread(new Runnable() {
                    public void run() {
                        if (MOnExActListener.this.hostCls != null) {
                            UpdateDialog upDateDialog = new UpdateDialog(MOnExActListener.this.hostCls, R.style.updatewindow);
                            upDateDialog.setCancelable(false);
                            upDateDialog.setApkF(apkF);
                            upDateDialog.setDes(desStr);
                            upDateDialog.show();
                            upDateDialog.getWindow().setLayout((int) AppMain.getAppRes().getDimension(R.dimen.update_dialog_width), (int) AppMain.getAppRes().getDimension(R.dimen.update_dialog_height));
                        }
                    }
                });
            }
        }

        /**
         * The result text is shown as a long toast whether isOK is true or false.
         */
        public void onPay(final boolean isOK, final String result) {
            if (this.hostCls != null) {
                this.hostCls.runOnUiThread(new Runnable() {
                    public void run() {
                        if (MOnExActListener.this.hostCls != null) {
                            Toast.makeText(MOnExActListener.this.hostCls, result, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

        /**
         * Only the first URL is used: it is kept in imgUrls and saved under "start_bg", where
         * onCreate reads it on the next launch.
         */
        public void onImg(final List<String> imgUrls) {
            hostCls.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SPUtils sp = SPUtils.getInstance("start_bg");
                    hostCls.imgUrls = imgUrls.get(0);
                    // Loads the image only when the URL differs from the saved one, so an
                    // unchanged URL neither rewrites the preference nor reloads; startV is null
                    // when the app was already logged in at launch.
                    if (!sp.getString("imgUrls").equals(hostCls.imgUrls)) {
                        sp.put("imgUrls", hostCls.imgUrls);
                        // no start picture once logged in at launch
                        if (hostCls.startV != null) Glide.with(hostCls)
                                .load(hostCls.imgUrls)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(hostCls.startV);
                    }

                    Log.i("imgUrls =", hostCls.imgUrls);

                }
            });
        }
    }

    /**
     * A click on the preview hides its focus shadow and switches to full screen; clicks on any
     * other view are ignored.
     */
    private static class MOnClickListener implements View.OnClickListener {
        private MainActivity hostCls;

        public MOnClickListener(MainActivity mainActivity) {
            this.hostCls = mainActivity;
        }

        public void release() {
            this.hostCls = null;
        }

        public void onClick(View v) {
            if (this.hostCls != null) {
                if (v == this.hostCls.videoPlayer && this.hostCls.videoShadow != null) {
                    this.hostCls.videoShadow.setVisibility(View.GONE);
                    this.hostCls.fullScreenVideo();
                }
            }
        }
    }

    /**
     * Shared by the player view, the channel list and the programme list. Key-up events return
     * early so each press acts once, and onKey always returns false, so the default focus movement
     * still runs after these changes.
     */
    private static class MOnKeyListener implements View.OnKeyListener {
        private MainActivity hostCls;

        public MOnKeyListener(MainActivity mainActivity) {
            this.hostCls = mainActivity;
        }

        public void release() {
            this.hostCls = null;
        }

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (this.hostCls != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                // getChildAt counts only visible rows, so the list index is made relative to the
                // first visible one; for example chalIndex 12 with first visible 10 gives child 2,
                // and an off-screen row gives null.
                View chalView = this.hostCls.chalList.getChildAt(this.hostCls.chalIndex - this.hostCls.chalList.getFirstVisiblePosition());
                ChalAdapter.ViewHolder curView = chalView == null ? null : (ChalAdapter.ViewHolder) chalView.getTag();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up from the first programme moves focus to the date row and re-selects
                        // the chosen date after the focus change.
                        if (v == this.hostCls.epgList && this.hostCls.epgAdapter.getSelEpgIndex() == 0) {
                            Utils.noFocus(this.hostCls.kind_list_v);
                            this.hostCls.kind_list_v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            this.hostCls.weekAdapter.resumeCurDate();
                            Utils.onFocus(this.hostCls.weekRootV, true);
                            this.hostCls.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            if (this.hostCls.weekRootV != null) {
                                this.hostCls.weekRootV.post(new Runnable() {
                                    public void run() {
                                        if (MOnKeyListener.this.hostCls.weekAdapter != null) {
                                            MOnKeyListener.this.hostCls.weekAdapter.selectCurDate(MOnKeyListener.this.hostCls.weekAdapter.getWeekSelIndex());
                                        }
                                    }
                                });
                            }
                        }
                        // Up or Down inside the channel list clears the activated marking left on
                        // the row when focus last moved right.
                        if (v == this.hostCls.chalList && this.hostCls.challastView != null) {
                            this.hostCls.challastView.idTextV.setActivated(false);
                            this.hostCls.challastView.nameTextV.setActivated(false);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down from the player moves focus to the date row; the row's focusability
                        // is opened inside the posted task, after the focus change.
                        if (v == this.hostCls.videoPlayer) {
                            Utils.noFocus(this.hostCls.videoPlayer);
                            Utils.onFocus(this.hostCls.weekRootV, false);
                            this.hostCls.weekRootV.post(new Runnable() {
                                public void run() {
                                    if (MOnKeyListener.this.hostCls.weekAdapter != null) {
                                        MOnKeyListener.this.hostCls.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                                        MOnKeyListener.this.hostCls.weekAdapter.selectCurDate(MOnKeyListener.this.hostCls.weekAdapter.getWeekSelIndex());
                                    }
                                }
                            });
                        }
                        if (v == this.hostCls.chalList && this.hostCls.challastView != null) {
                            this.hostCls.challastView.idTextV.setActivated(false);
                            this.hostCls.challastView.nameTextV.setActivated(false);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left from the programme list or the player returns to the channel list,
                        // blocks the programme rows and restores the selected channel after
                        // layout.
                        if ((v == this.hostCls.epgList || v == this.hostCls.videoPlayer) && this.hostCls.chalList != null) {
                            this.hostCls.weekAdapter.markCurDate(this.hostCls.weekAdapter.getWeekSelIndex());
                            this.hostCls.epgList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            Utils.onFocus(this.hostCls.chalList, false);
                            this.hostCls.chalList.post(new Runnable() {
                                public void run() {
                                    if (MOnKeyListener.this.hostCls.chalList != null && MOnKeyListener.this.hostCls.chalAdapter != null) {
                                        MOnKeyListener.this.hostCls.chalList.setSelection(MOnKeyListener.this.hostCls.chalAdapter.getSelChalIndex());
                                    }
                                }
                            });
                        }
                        // Left from the channel list opens the category panel to focus.
                        if (v == this.hostCls.chalList && this.hostCls.kindList != null) {
                            this.hostCls.kind_list_v.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            Utils.onFocus(this.hostCls.kind_list_v, true);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right from the channel list moves to the date row and selects the
                        // current date index, using 0 when it is -1, as it is just after a channel
                        // change.
                        if (v == this.hostCls.chalList) {
                            Utils.noFocus(this.hostCls.chalList);
                            Utils.onFocus(this.hostCls.weekRootV, true);
                            this.hostCls.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            if (this.hostCls.weekRootV != null) {
                                this.hostCls.weekRootV.post(new Runnable() {
                                    public void run() {
                                        if (MOnKeyListener.this.hostCls.weekAdapter != null) {
                                            MOnKeyListener.this.hostCls.weekAdapter.resumeCurDate();
                                            int curDateIndex = MOnKeyListener.this.hostCls.weekAdapter.getWeekCurIndex();
                                            MOnKeyListener.this.hostCls.weekAdapter.selectCurDate(curDateIndex < 0 ? 0 : curDateIndex);
                                        }
                                    }
                                });
                            }
                            // The current channel row is marked activated and remembered, so Up,
                            // Down or a later return to the channel list can clear the marking.
                            if (curView != null) {
                                curView.idTextV.setActivated(true);
                                curView.nameTextV.setActivated(true);
                                this.hostCls.challastView = curView;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * An inner class, not static, because it writes activity fields directly for the lifetime of
     * one player.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {
        private PlayerEventListener() {
        }

        /**
         * READY sets isPlaying and hides the spinner, and BUFFERING shows it. ENDED clicks the
         * next programme, so with epgIndex 3 and 5 rows row 4 is played, while with epgIndex 4
         * nothing happens.
         */
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                MainActivity.this.isPlaying = true;
                MainActivity.this.loading.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                MainActivity.this.loading.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_ENDED && MainActivity.this.epgIndex + 1 < MainActivity.this.epgAdapter.getCount()) {
                // performItemClick goes through the programme list's click listener, so the same
                // steps as a user click run, including setting epgIndex.
                MainActivity.this.epgList.performItemClick(MainActivity.this.epgList.getAdapter().getView(MainActivity.this.epgIndex + 1, null, null), MainActivity.this.epgIndex + 1, MainActivity.this.epgList.getAdapter().getItemId(MainActivity.this.epgIndex + 1));
            }
        }

        /**
         * Only after an error is the resume position refreshed on position jumps.
         */
        public void onPositionDiscontinuity(int reason) {
            if (MainActivity.this.inErrorState) {
                MainActivity.this.updateResumePosition();
            }
        }

        /**
         * A behind-live-window error clears the resume point and calls initializePlayer, which
         * keeps the existing player and replays the current programme from its start; any other
         * error keeps the current position for later.
         */
        public void onPlayerError(ExoPlaybackException e) {
            MainActivity.this.inErrorState = true;
            if (MainActivity.isBehindLiveWindow(e)) {
                MainActivity.this.clearResumePosition();
                MainActivity.this.initializePlayer();
                return;
            }
            MainActivity.this.updateResumePosition();
        }

        /**
         * The identity check means a repeated callback carrying the same array skips the lookup.
         */
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (trackGroups != MainActivity.this.lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = MainActivity.this.trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO);
                }
                MainActivity.this.lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Created in onCreate on the UI thread, so handleMessage runs on the main looper and may touch
     * views.
     */
    public static class MHandler extends Handler {
        private MainActivity hostCls;

        public MHandler(MainActivity mainActivity) {
            this.hostCls = mainActivity;
        }

        public void release() {
            this.hostCls = null;
        }

        public void handleMessage(Message msg) {
            if (this.hostCls != null) {
                switch (msg.what) {
                    // Hides the login dialog, the start image and the loading frame, shows the
                    // player, then fills the lists and asks for the first programmes.
                    case MSG.HIDE_LOGIN:
                        this.hostCls.hideActDialog();
                        if (this.hostCls.startV != null) this.hostCls.startV.setVisibility(View.GONE);
                        this.hostCls.videoPlayer.setVisibility(View.VISIBLE);
                        this.hostCls.findViewById(R.id.load_frame).setVisibility(View.GONE);
                        this.hostCls.initUIData();
                        return;
                    case MainActivity.UPDATE_CURR_CHAL:
                        Log.d(MainActivity.TAG, "selTitle" + this.hostCls.selTitle);
                        this.hostCls.loading.setVisibility(View.GONE);
                        this.hostCls.tv_back_current_channel.setText(this.hostCls.selOrder + "   " + this.hostCls.selTitle);
                        return;
                    case MainActivity.EXIT_APP:
                        this.hostCls.exitFunc();
                        return;
                    case MainActivity.LOGIN_OVER:
                        // intoUI runs only when login succeeded and acter reports its data as
                        // ready; otherwise the message is dropped until another LOGIN_OVER
                        // arrives.
                        if (ExActCls.Ins().isLoginOK() && this.hostCls.acter.isDataOK()) {
                            this.hostCls.acter.intoUI(this);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Every resource lookup goes through AdaptScreenUtils with a design width of 1280, so
     * dimensions such as the video size and margins scale with the screen width.
     */
    public Resources getResources() {
        return AdaptScreenUtils.adaptWidth(super.getResources(), 1280);
    }

    /**
     * The native init runs first. The handler and listeners are registered before acter.init so
     * early callbacks find them, views and listeners are wired next, and the adapters are attached
     * last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        init();
        this.shouldAutoPlay = true;
        clearResumePosition();
        // Built once per activity and reused by every player and media source that
        // initializePlayer and playEpg create.
        this.mediaDataSourceFactory = buildDataSourceFactory(true);
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        setContentView(R.layout.activity_main);

        startV=findViewById(R.id.bg_start);

        // When already logged in, the start image is hidden and set to null; onImg and HIDE_LOGIN
        // both check it for null.
        if (ExActCls.Ins().isLoginOK()) {
            if (this.startV != null) {
                this.startV.setVisibility( View.GONE);
                this.startV=null;
            }

        }else {

            // Loads the image URL saved by onImg on an earlier run, with welcome_bg used when
            // loading fails or nothing is saved.
            SPUtils sp = SPUtils.getInstance("start_bg");
            Glide.with(this)
                    .load(sp.getString("imgUrls"))
                    .error(R.drawable.welcome_bg)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(startV);
            startV.setVisibility(View.VISIBLE);

        }

        getWindow().getDecorView().setBackgroundResource(R.drawable.video_details_bg);
        Clean.cleanApplicationData(this);
        Utils.initWorkDir();
        // The handler exists before the listeners, so onGetDataOver can post to it as soon as
        // acter starts reporting.
        myHandler = new MHandler(this);
        this.mOnExActListener = new MOnExActListener(this);
        this.acter = ExActCls.Ins();
        this.acter.addActListener(this.mOnExActListener);
        // The listener is kept in a field so onDestroy can remove and release the same instance.
        this.acter.addOnEpgListener(this.mOnEpgListener=new MOnEpgListener(this));
        this.acter.init(AppMain.getAppCtx(),"http://api.playback.example/api/YOUR_APP_ID", this.comIdStr, this.keyStr, this.confStr, "com.android.playback.fileprovider", "playback", true, 16166161);

        this.mOnClickListener = new MOnClickListener(this);

        this.mOnKeyListener = new MOnKeyListener(this);
        this.weekRootV = findViewById(R.id.week_root_v);
        this.loading = findViewById(R.id.loading);
        this.kind_list_v = findViewById(R.id.kind_list_v);

        this.back_list_v = findViewById(R.id.back_list_v);

        this.videoShadow = findViewById(R.id.video_shadow);
        this.videoShadow.setVisibility(View.GONE);
        this.videoPlayer = findViewById(R.id.tv_back_video);
        this.videoPlayer.setOnKeyListener(this.mOnKeyListener);
        this.videoPlayer.setOnFocusChangeListener(this);
        this.videoPlayer.setOnClickListener(this.mOnClickListener);
     // The preview starts without playback controls; fullScreenVideo turns them on and Back turns
     // them off again.
     this.videoPlayer.setUseController(false);
        this.mOnAdapterItemListener = new MOnAdapterItemListener(this);
        this.weekRootV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.weekRootV.addItemDecoration(new WeekDecoration());
        this.weekRootV.setAdapter(this.weekAdapter = new WeekAdapter());
        this.weekAdapter.setOnAdapterItemListener(this.mOnAdapterItemListener);
        this.tv_back_current_channel = findViewById(R.id.tv_back_current_channel);
        this.tv_back_current_tv = findViewById(R.id.tv_back_current_tv);
        this.tv_back_next_tv = findViewById(R.id.tv_back_next_tv);
        this.chalList = findViewById(R.id.tv_back_list);
        this.kindList = findViewById(R.id.kind_list);
        // Mirrors the channel list marking: Right marks the focused category row as activated, and
        // Up or Down clears the previously marked one.
        this.kindList.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                // As with channels, the index is made relative to the first visible row, giving
                // null when the row is off screen.
                View kindView = MainActivity.this.kindList.getChildAt(MainActivity.this.kindIndex - MainActivity.this.kindList.getFirstVisiblePosition());
                KindAdapter.ViewHolder curView = kindView == null ? null : (KindAdapter.ViewHolder) kindView.getTag();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (MainActivity.this.kindlastView != null) {
                            MainActivity.this.kindlastView.firstTextV.setActivated(false);
                            break;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (curView != null) {
                            curView.firstTextV.setActivated(true);
                            MainActivity.this.kindlastView = curView;
                        }
                        break;
                }
                return false;
            }
        });
        // Rows with blank text are ignored; otherwise the channels mapped to that category name
        // are shown, or an empty list when the map has no entry.
        this.kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
                KindAdapter.ViewHolder viewHolder = (KindAdapter.ViewHolder) v.getTag();
                if (!TextUtils.isEmpty(viewHolder.firstTextV.getText().toString().trim())) {
                    // kindKeys gives the category at pos, and its name is the key into kindVals.
                    ArrayList<Chal> chalList = AppMain.kindVals.get(AppMain.kindKeys.get(pos).getName());
                    if (chalList == null) {
                        chalList = new ArrayList<>();
                    }
                    MainActivity.this.chalAdapter.setDatas(chalList);
                }
            }
        });
        // Selection does what a click does and additionally makes channel 0 current and loads its
        // programmes for date 0.
        this.kindList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View v, int pos, long arg3) {
                MainActivity.this.kindIndex = pos;
                MLog.d(MainActivity.TAG, "kindList onItemClick " + pos);
                KindAdapter.ViewHolder viewHolder = (KindAdapter.ViewHolder) v.getTag();
                if (!TextUtils.isEmpty(viewHolder.firstTextV.getText().toString().trim())) {
                    ArrayList<Chal> chalList = AppMain.kindVals.get(AppMain.kindKeys.get(pos).getName());
                    if (chalList == null) {
                        chalList = new ArrayList<>();
                    }
                    MainActivity.this.chalAdapter.setDatas(chalList);
                    MainActivity.this.chalAdapter.setCurChalIndex(0);
                    MainActivity.this.loadEpg(0);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A click on a different channel shows the spinner, makes it current and copies the
        // selected date into the current date; it does not reload programmes.
        this.chalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                Chal newChal = (Chal) MainActivity.this.chalAdapter.getItem(i);

                Log.d(MainActivity.TAG,MainActivity.this.chalAdapter.getCurChal().toString());
                if (newChal != null && newChal != MainActivity.this.chalAdapter.getCurChal()) {
                    MainActivity.this.loading.setVisibility(View.VISIBLE);
                    MainActivity.this.chalAdapter.setCurChalIndex(i);
                    MainActivity.this.weekAdapter.resumeCurDate();
                    MainActivity.this.weekAdapter.setWeekCurIndex(MainActivity.this.weekAdapter.getWeekSelIndex());
                    MainActivity.this.weekAdapter.markCurDate(MainActivity.this.weekAdapter.getWeekCurIndex());
                }
            }
        });
        // Moving onto a different channel resets the dates to the first one, with no current date
        // (-1), and loads its programmes; selHolder is dropped for every selection because the
        // rows will change.
        this.chalList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
                MainActivity.this.chalIndex = i;
                Chal newChal = (Chal) MainActivity.this.chalAdapter.getItem(i);
                if (newChal != null && newChal != MainActivity.this.chalAdapter.getCurChal()) {
                    MainActivity.this.loading.setVisibility(View.VISIBLE);
                    MainActivity.this.chalAdapter.setCurChalIndex(i);
                    MainActivity.this.weekAdapter.resumeCurDate();
                    MainActivity.this.weekAdapter.setWeekCurIndex(-1);
                    MainActivity.this.weekAdapter.setWeekSelIndex(0);
                    MainActivity.this.weekAdapter.markCurDate(0);
                    MainActivity.this.loadEpg(0);
                }
                MainActivity.this.selHolder = null;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.chalList.setOnKeyListener(this.mOnKeyListener);
        this.epgList = findViewById(R.id.tv_back_videos);
        this.epgList.setOnKeyListener(this.mOnKeyListener);
        // Clicking the programme that is already current goes full screen; any other programme
        // becomes current, is marked and starts playing.
        this.epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
              MainActivity.this.epgIndex = pos;
                EpgObj epgSelObj = (EpgObj) MainActivity.this.epgAdapter.getItem(pos);
                if (epgSelObj != null) {
                    MainActivity.this.epgAdapter.setCurEpgIndex(pos);
                    // The clicked object is compared with the programme already stored as current,
                    // and only when they are equal does the click go full screen.
                    if (epgSelObj.equals(MainActivity.this.epgAdapter.getCurEpg())) {
                        MainActivity.this.fullScreenVideo();
                    } else {
                        MainActivity.this.loading.setVisibility(View.VISIBLE);
                        MainActivity.this.epgAdapter.setCurEpg(epgSelObj);
                        // When updateEpg is set, the previous row is forgotten rather than having
                        // its text restored.
                        if (MainActivity.this.updateEpg) {
                            MainActivity.this.selHolder = null;
                            MainActivity.this.updateEpg = false;
                        }
                        // On the first choice the title is saved and the suffix appended; later
                        // choices restore the previous row's saved text before marking the new
                        // row.
                        if (MainActivity.this.selHolder == null) {
                            MainActivity.this.selHolder = (EpgAdapter.ViewHolder) v.getTag();
                            MainActivity.this.selText = (String) MainActivity.this.selHolder.title.getText();
                            MainActivity.this.selHolder.title.setText(MainActivity.this.selText + "(再次点击全屏)");
                        } else {
                            MLog.d(MainActivity.TAG, "selText " + MainActivity.this.selText);
                            MainActivity.this.selHolder.title.setText(MainActivity.this.selText);
                            MainActivity.this.selHolder = (EpgAdapter.ViewHolder) v.getTag();
                            MainActivity.this.selText = (String) MainActivity.this.selHolder.title.getText();
                            MLog.d(MainActivity.TAG, "selText " + MainActivity.this.selText);
                            MainActivity.this.selHolder.title.setText(MainActivity.this.selText + "(再次点击全屏)");
                        }
                        // The selected channel is shown in the label and made current, so the
                        // channel that plays matches the list highlight.
                        MainActivity.this.tv_back_current_channel.setText(MainActivity.this.chalAdapter.getSelChal().getName());
                        MainActivity.this.chalAdapter.setCurChalIndex(MainActivity.this.chalAdapter.getSelChalIndex());
                        MainActivity.this.weekAdapter.resumeCurDate();
                        MainActivity.this.weekAdapter.setWeekCurIndex(MainActivity.this.weekAdapter.getWeekSelIndex());
                        MainActivity.this.weekAdapter.markCurDate(MainActivity.this.weekAdapter.getWeekCurIndex());
                        // Clearing the resume point makes playEpg skip the seek and reset the
                        // position, so the new programme starts from its beginning.
                        MainActivity.this.clearResumePosition();
                        MainActivity.this.playEpg(MainActivity.this.chalAdapter.getCurChal(), epgSelObj);
                        // Refreshes the current and next programme labels after the current
                        // programme has changed.
                        MainActivity.this.addInfo();
                    }
                }
            }
        });

        // Only records the selected row; the Up key handler reads it to detect the first
        // programme.
        this.epgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                MainActivity.this.epgAdapter.setSelEpgIndex(pos);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Without a connected network only a centred toast is shown; startup still goes on.
        if (!isNetworkAvailable(AppMain.getAppCtx())) {
            Toast toast = Toast.makeText(this, R.string.netbad, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        this.kindAdapter = new KindAdapter(this, this.kindList);
        this.chalAdapter = new ChalAdapter(this);
        this.epgAdapter = new EpgAdapter();
        // The programme adapter is linked to the channel adapter before either list receives an
        // adapter.
        this.epgAdapter.attachChalAdapter(this.chalAdapter);
        this.epgList.setAdapter(this.epgAdapter);
        this.chalList.setAdapter(this.chalAdapter);
    }

    /**
     * The init task starts on every start. On API levels above 23 the player is built here and
     * released in onStop; lower levels use onResume and onPause instead.
     */
    protected void onStart() {
        super.onStart();
        this.acter.startInitTask(this, false);
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    protected void onResume() {
        Log.d(TAG, "onResume");
        // Any saved pause position is discarded on resume.
        if (this.mPositionWhenPaused >= 0) {
            this.mPositionWhenPaused = -1;
        }
        // Builds the player on API 23 and below, or on any level when it is missing, for example
        // after a failed earlier start.
        if (Util.SDK_INT <= 23 || this.player == null) {
            initializePlayer();
        }
        super.onResume();
    }

    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Release is paired with creation: onPause for API 23 and below, onStop above that.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    protected void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Listeners are removed from acter before they are released, so acter no longer holds them.
     * acter is then released, the player freed and the process ended.
     */
    protected void onDestroy() {
        Log.d(TAG, "+++++++++ondestroy");
        super.onDestroy();
        this.acter.delActListener(this.mOnExActListener);
        this.acter.delOnEpgListener(this.mOnEpgListener);
        if (this.mOnExActListener != null) {
            this.mOnExActListener.release();
            this.mOnExActListener = null;
        }
        if (this.mOnEpgListener != null) {
            this.mOnEpgListener.release();
            this.mOnEpgListener = null;
        }
        this.acter.release(this);
        this.acter = null;
        releasePlayer();

        // Ends the whole process, so statics such as myHandler do not outlive this activity.
        System.exit(0);
    }

    /**
     * Implemented in the native library loaded in the static block; onCreate calls it right after
     * super.onCreate.
     */
    private native void init();

    /**
     * Stretches the player to fill its parent with zero margins, turns on controls, removes focus
     * from both lists and focuses the player; Back in onKeyDown undoes each step.
     */
    public void fullScreenVideo() {
      this.videoPlayer.setUseController(true);
        this.fullScreen = true;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.videoPlayer.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0, 0, 0, 0);
        this.videoPlayer.setLayoutParams(layoutParams);
        Utils.noFocus(this.chalList);
        Utils.noFocus(this.epgList);
        this.videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        Utils.onFocus(this.videoPlayer, true);
    }

    /**
     * Reached through the EXIT_APP message and ends the process without other cleanup.
     */
    private void exitFunc() {
        System.exit(0);
    }

    /**
     * Labels are only overwritten when a programme exists, so a missing next programme leaves the
     * old text in place.
     */
    private void addInfo() {
        EpgObj curEpg = this.epgAdapter.getCurEpg();
        EpgObj nextEpg = this.epgAdapter.next();
        if (curEpg != null) {
            this.tv_back_current_tv.setText(curEpg.getTitle());
        }
        if (nextEpg != null) {
            this.tv_back_next_tv.setText(nextEpg.getTitle());
        }
    }

    /**
     * Runs on HIDE_LOGIN. Channel focus and selection are posted so they apply after the list lays
     * out its new data, and the first date is marked after the date row has laid out.
     */
    private void initUIData() {
        this.kindList.setAdapter(this.kindAdapter);
        this.chalAdapter.setDatas(this.acter.getChalArr());
        this.chalAdapter.setCurChalIndex(0);
        this.chalList.post(new Runnable() {
            public void run() {
                MainActivity.this.chalList.setFocusableInTouchMode(true);
                MainActivity.this.chalList.setFocusable(true);
                MainActivity.this.chalList.requestFocus();
                MainActivity.this.chalList.setSelection(0);
            }
        });
        this.weekAdapter.setDatas(this.acter.getDateArr());
        this.weekRootV.post(new Runnable() {
            public void run() {
                if (MainActivity.this.weekAdapter != null) {
                    MainActivity.this.weekAdapter.markCurDate(0);
                }
            }
        });
        loadEpg(0);
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
     * missing network info returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.i("NetWorkState", "Unavailable");
            return false;
        }
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                System.out.println("info--->>> " + info[i]);
                if (NetworkInfo.State.CONNECTED == info[i].getState()) {
                    Log.i("NetWorkState", "Available");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In windowed mode the preview shows its shadow while focused; in full screen focus changes
     * are ignored.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        MLog.d(TAG, String.format("onFocusChange %s hasFocus %b", v, hasFocus));
        if (!this.fullScreen) {
            if (v == this.videoPlayer) {
                this.videoShadow.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Menu always opens the menu dialog. In full screen every other key returns false without
     * reaching super, and Back also restores the windowed size and margins from dimension
     * resources.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "++++++KEYCODE = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenuDialog();
            return true;
        }
        if (this.fullScreen) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.fullScreen = false;
              this.videoPlayer.setUseController(false);
                this.videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.videoPlayer.getLayoutParams();
                layoutParams.height = (int) AppMain.getAppRes().getDimension(R.dimen.tv_back_video_height);
                layoutParams.width = (int) AppMain.getAppRes().getDimension(R.dimen.tv_back_video_width);
                layoutParams.setMargins((int) AppMain.getAppRes().getDimension(R.dimen.tv_back_video_marginLeft), (int) AppMain.getAppRes().getDimension(R.dimen.tv_back_video_marginTop), 0, 0);
                this.videoPlayer.setLayoutParams(layoutParams);
                // Focus is requested after the new layout is applied, so it lands on the resized
                // player.
                this.videoPlayer.post(new Runnable() {
                    public void run() {
                        Utils.onFocus(MainActivity.this.videoPlayer, true);
                    }
                });
            }
            // Because super is skipped, Back in full screen only leaves full screen and does not
            // close the activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves play-when-ready and the resume position before releasing. The track selector and
     * logger are dropped with the player, so initializePlayer builds fresh ones.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.shouldAutoPlay = this.player.getPlayWhenReady();
            updateResumePosition();
            this.player.release();
            this.player = null;
            this.trackSelector = null;
            this.eventLogger = null;
        }
    }

    /**
     * Needs a live player. A negative content position is clamped to 0.
     */
    private void updateResumePosition() {
        this.resumeWindow = this.player.getCurrentWindowIndex();
        this.resumePosition = Math.max(0, this.player.getContentPosition());
    }

    /**
     * These unset markers make playEpg skip the seek and prepare with a position reset.
     */
    private void clearResumePosition() {
        this.resumeWindow = C.INDEX_UNSET;
        this.resumePosition = C.TIME_UNSET;
    }

    /**
     * Passing true attaches the shared bandwidth meter; false passes null to AppMain's factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return AppMain.buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return AppMain.buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Builds the player only when none exists, with an adaptive track selector on the shared
     * meter. It then replays the current programme whenever both a channel and a programme are
     * current, seeking to any saved resume point.
     */
    private void initializePlayer() {
        if (this.player == null) {

            this.trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));
            this.lastSeenTrackGroupArray = null;
            this.eventLogger = new EventLogger(this.trackSelector);
            int extensionRendererMode;
            // Extension renderers are switched on or off according to AppMain.
            if (AppMain.useExtensionRenderers()) {
                extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
            } else {
                extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            }
            this.player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, null, extensionRendererMode), this.trackSelector);
            this.player.addListener(new PlayerEventListener());
            this.player.addListener(this.eventLogger);
            this.player.addMetadataOutput(this.eventLogger);
            this.player.addAudioDebugListener(this.eventLogger);
            this.player.addVideoDebugListener(this.eventLogger);
            // Restores the play-when-ready state saved by the previous releasePlayer, which is
            // true on first start.
            this.player.setPlayWhenReady(this.shouldAutoPlay);
            this.videoPlayer.setPlayer(this.player);
            this.videoPlayer.setPlaybackPreparer(this);
        }
        // the programme that played before a stop or an error plays again
        Chal curChal = this.chalAdapter == null ? null : this.chalAdapter.getCurChal();
        EpgObj curEpg = this.epgAdapter == null ? null : this.epgAdapter.getCurEpg();
        if (curChal != null && curEpg != null) {
            playEpg(curChal, curEpg);
        }
    }

    /**
     * Forwards the programme's start and end timestamp strings with the URI to the HLS factory,
     * which reports its events to the handler and listener given.
     */
    private HlsMediaSource buildMediaSource(Uri uri, Handler handler, MediaSourceEventListener mediaSourceEventListener, String vst, String ved) {
        return new HlsMediaSource.Factory(this.mediaDataSourceFactory).createMediaSource(uri, handler, mediaSourceEventListener, vst, ved);
    }

    /**
     * Only source errors are checked, walking the whole cause chain so a wrapped
     * BehindLiveWindowException is still found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL that is empty or starts with "http" is used as it is; any other is prefixed with the
     * current data host, so "a.m3u8" becomes that host followed by "a.m3u8".
     */
    private void playEpg(Chal chal, EpgObj epg) {
        String vst = epg.getPlayTimestamp();
        String ved = epg.getEndTimestamp();

        Log.d(TAG,chal.toString());
        String tmpLink = chal.getUrl();
        if (!(TextUtils.isEmpty(tmpLink) || tmpLink.startsWith("http"))) {
            tmpLink = String.format("%s%s", HostUtil.Ins().getCurDataHost(), tmpLink);
        }
        MLog.d(TAG, String.format("playEpg url=%s", tmpLink));
        HlsMediaSource videoSource = buildMediaSource(Uri.parse(tmpLink), myHandler, this.eventLogger, vst, ved);
        // With a saved window the player seeks first and prepares without resetting the position;
        // otherwise prepare resets to the default start.
        boolean haveResumePosition = this.resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            this.player.seekTo(this.resumeWindow, this.resumePosition);
        }
        this.player.prepare(videoSource, !haveResumePosition, false);
        // A successful prepare call ends the error state, which stops discontinuities from
        // overwriting the resume point.
        this.inErrorState = false;
    }

    /**
     * Does nothing until both adapters, a date at weekIndex and acter exist. The channel id is
     * null when no channel is selected, and the result arrives later through onUpdateEpg.
     */
    private void loadEpg(int weekIndex) {
        if (!(this.chalAdapter == null || this.weekAdapter == null)) {
            Chal selChal = this.chalAdapter.getSelChal();
            ChalDate selChalDate = this.weekAdapter.getSelDate(weekIndex);
            if (!(selChalDate == null || this.acter == null)) {
                this.acter.updateEpg(selChal == null ? null : selChal.getChannelId(), selChalDate.getDate());
            }
        }
    }

    /**
     * The user agent is set only when both the id and the token are non-empty; a pending replay
     * then restarts the current programme with the new values.
     */
    private void updateHeaders() {
        UsrInfo usrInfo = UsrInfo.Ins();
        String uid = usrInfo.getUsrID();
        String token = usrInfo.getUsrTOKEN();
        if (!(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token))) {
            Util.setUserAgent(token, null, uid);
        }
        if (this.needRePlay) {
            this.needRePlay = false;
            Chal curChal = this.chalAdapter == null ? null : this.chalAdapter.getCurChal();
            EpgObj curEpg = this.epgAdapter == null ? null : this.epgAdapter.getCurEpg();
            if (curChal != null && curEpg != null) {
                playEpg(curChal, curEpg);
            }
        }
    }

    public void preparePlayback() {

    }

    /**
     * Any earlier dialog is closed first. One phrase in the message is replaced with another
     * before display, and the only button finishes the activity because the dialog cannot be
     * cancelled.
     */
    private void showActDialog(String msg) {
        hideActDialog();
        if (msg.contains("服务到期")) {
            msg = msg.replace("服务到期", "机器故障");
        }
        this.actDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog).setCancelable(false).setTitle(AppMain.getAppRes().getString(R.string.tips)).setMessage(msg).setNegativeButton(AppMain.getAppRes().getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        }).create();
        // Clearing the field on dismiss lets hideActDialog and showActDialog tell whether a dialog
        // is still open.
        this.actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.actDialog = null;
            }
        });
        this.actDialog.show();
    }

    /**
     * On confirm, and only while acter exists, the two entered strings are passed to pay; the
     * outcome comes back as a toast through onPay.
     */
    private void showMenuDialog() {
        MenuDialog menuDialog = new MenuDialog(this, R.style.updatewindow);
        menuDialog.setOnResultListener(new MenuDialog.OnResultListener() {
            public void onResult(String idString, String psString, boolean isConfirm) {
                if (isConfirm && MainActivity.this.acter != null) {
                    MainActivity.this.acter.pay(AppMain.getAppCtx(), idString, psString);
                }
            }
        });
        menuDialog.show();
    }

    /**
     * Dismissing triggers the dismiss listener, which clears actDialog.
     */
    private void hideActDialog() {
        if (this.actDialog != null) {
            this.actDialog.dismiss();
        }
    }

    static {
        // Runs once when the class loads: the cookie policy is fixed before onCreate installs the
        // manager, and the native library is loaded before the first init call.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        System.loadLibrary("cherry");
    }
}
