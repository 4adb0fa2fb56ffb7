/*
 * Follows playback of programme-guide entries in MainActivity. UiHarness brings the activity to
 * its logged-in UI, and a click on guide row 1 starts playback. played() then looks for the
 * player's prepare log line with that entry's stream and time range. Next the activity is stopped
 * and started again, a second click on the same row goes full screen, and BACK returns to the
 * normal layout. Finally the main looper's clock is advanced so that each programme ends and the
 * next one starts.
 */
package com.example.cyplayback.huanqiu;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.data.EpgObj;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play a programme, full screen and back, then the next programme. */
@RunWith(RobolectricTestRunner.class)
public class PlayProgrammeTest {

    private static boolean played(String uri, EpgObj epg) {
        // An entry counts as played only if a SimpleExoPlayer log message equals this text
        // exactly, including the entry's play and end timestamps.
        String line = String.format("prepare uri=%s start=%s end=%s", uri, epg.getPlayTimestamp(), epg.getEndTimestamp());
        return ShadowLog.getLogsForTag("SimpleExoPlayer").stream().anyMatch(log -> log.msg.equals(line));
    }

    @Test
    public void clickPlaysGoesFullScreenAndMovesOn() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = UiHarness.enterUi();
        ListView epg = activity.findViewById(R.id.tv_back_videos);
        View video = activity.findViewById(R.id.tv_back_video);
        // Every entry of the channel plays from this one playlist URI; only the start and end
        // times select the programme.
        String uri = stub.base() + "/dvr/mt9txb8x/cctv1/index.m3u8";
        // Row 1 is the programme that the click plays; rows 2 and 3 follow it as the clock
        // advances.
        EpgObj noon = (EpgObj) epg.getAdapter().getItem(1);

        View row = epg.getAdapter().getView(1, null, epg);
        // The first click plays the row and marks it with the hint that a second click goes full
        // screen.
        epg.performItemClick(row, 1, 1);
        // Idling lets the work posted by the click start the player before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(played(uri, noon));
        assertEquals("CCTV-1 综合", ((TextView) activity.findViewById(R.id.tv_back_current_channel)).getText().toString());
        assertEquals("新闻30分", ((TextView) activity.findViewById(R.id.tv_back_current_tv)).getText().toString());
        assertEquals("新闻联播", ((TextView) activity.findViewById(R.id.tv_back_next_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.epgitem)).getText().toString().endsWith("(再次点击全屏)"));

        // leaving the app releases the player; coming back plays the programme again
        Field player = MainActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        // Stopping must set player to null; starting again builds a new player and prepares the
        // same programme.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        assertNull(player.get(activity));
        // Clearing the log means the next played() check can only match the prepare line from the
        // restart.
        ShadowLog.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        assertTrue(played(uri, noon));

        // A second click on the row that is already playing switches to full screen instead of
        // replaying it.
        epg.performItemClick(row, 1, 1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        // The video must be drawn above both the guide and the date strip, so its child index must
        // be higher than both of theirs.
        assertTrue(((ViewGroup) video.getParent()).indexOfChild(video) > Math.max(((ViewGroup) video.getParent()).indexOfChild(epg), ((ViewGroup) video.getParent()).indexOfChild(activity.findViewById(R.id.week_root_v))));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // BACK restores the width given by the tv_back_video_width dimension.
        assertEquals((int) activity.getResources().getDimension(R.dimen.tv_back_video_width), video.getLayoutParams().width);

        // the stand-in ends the programme once its 30 minutes have passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // After 30 minutes, row 2 is prepared and its title becomes the current programme.
        assertTrue(played(uri, (EpgObj) epg.getAdapter().getItem(2)));
        assertEquals("新闻联播", ((TextView) activity.findViewById(R.id.tv_back_current_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // Another 30 minutes moves playback on to row 3.
        assertTrue(played(uri, (EpgObj) epg.getAdapter().getItem(3)));
        // the day's last programme ends with nothing after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // The current title is still the last programme's, so running past the end of the list
        // leaves the display unchanged.
        assertEquals("焦点访谈", ((TextView) activity.findViewById(R.id.tv_back_current_tv)).getText().toString());
        stub.stop();
    }
}
