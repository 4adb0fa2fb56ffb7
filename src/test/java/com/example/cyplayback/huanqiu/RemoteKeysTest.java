/*
 * Checks how D-pad keys move focus in MainActivity's logged-in UI. press() sends each key as a
 * DOWN and an UP event through the window's ViewRootImpl, so the activity's key and focus handling
 * receive it as a remote key would arrive. It then drains the main looper. The test moves focus
 * from the channel list to the date strip, the guide, the video and the kind list. It then picks a
 * kind with no channels and checks that DOWN from the video still reaches the date strip.
 */
package com.example.cyplayback.huanqiu;

import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The D-pad moves focus between the lists, the date strip and the video. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

    /** A key press through the window's input pipeline, as the remote sends it. */
    private static void press(MainActivity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both events use time 0 and repeat count 0, so each press is one non-repeating
            // keystroke.
            root.dispatchInputEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
        }
        // Idling runs any focus changes the key handlers posted, so hasFocus is accurate as soon
        // as press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dpadMovesFocusAsTheListenersSay() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = UiHarness.enterUi();
        View chals = activity.findViewById(R.id.tv_back_list);
        View week = activity.findViewById(R.id.week_root_v);
        View epg = activity.findViewById(R.id.tv_back_videos);
        View video = activity.findViewById(R.id.tv_back_video);
        View kinds = activity.findViewById(R.id.kind_list_v);

        // Focus starts on the channel list; each press below moves it one step along the route the
        // listeners define.
        chals.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(week.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(epg.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(week.hasFocus());
        // UP from the date strip goes to the video above it, and DOWN from the video comes back to
        // the strip.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(video.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(week.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(chals.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // kinds is the kind_list_v container; hasFocus is true when it or any of its descendants
        // holds focus.
        assertTrue(kinds.hasFocus());

        // a kind with no channels leaves the channel list empty; keys on the video still work
        ListView kindList = activity.findViewById(R.id.kind_list);
        // performItemClick needs a row view, so one is built from the adapter for position 2.
        kindList.performItemClick(kindList.getAdapter().getView(2, null, kindList), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The video gets focus directly through Utils.onFocus, so the following DOWN press starts
        // from it.
        Utils.onFocus(video, true);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(week.hasFocus());
        stub.stop();
    }
}
