/*
 * Starts MainActivity against ServiceStub and follows a refused activation from launch to exit. A
 * feedback listener is registered on the ExActCls singleton before the activity exists, so notices
 * sent during start-up still reach it. The test then checks the start picture, the main views and
 * the player field, and waits for the refusal dialog built from the server's reply. Next it
 * confirms that an explicit login sends its own password. Finally it presses the dialog's negative
 * button, which finishes the activity.
 */
package com.example.cyplayback.huanqiu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the activation check, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsPictureCreatesPlayerAndActivationIsRefused() throws Exception {
        // The server has to run before the activity is built, because start-up talks to it.
        ServiceStub stub = AppStart.startServer();
        // A CopyOnWriteArrayList lets the listener add notices while the test thread reads the
        // list inside waitFor.
        List<String> notices = new CopyOnWriteArrayList<>();
        ExActCls.Ins().addActListener(new OnSimpleActListener() {
            @Override
            public void onFeedBackLogNotify(String result) {
                notices.add(result);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_start).getVisibility());
        for (int id : new int[]{R.id.load_frame, R.id.week_root_v, R.id.kind_list, R.id.tv_back_list,
                R.id.tv_back_videos, R.id.tv_back_video, R.id.tv_back_current_channel}) {
            assertNotNull(activity.findViewById(id));
        }
        // player is private, so reflection reads it to confirm that start-up created a player.
        Field player = MainActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertNotNull(player.get(activity));

        // The refusal dialog appears only after the server has answered, so the test waits for it
        // instead of reading it at once.
        AlertDialog dialog = (AlertDialog) AppStart.waitFor(ShadowDialog::getLatestDialog);
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("代码：10001"));
        assertTrue(message, message.contains("信息：设备未授权"));
        // The MAC must be six lowercase hex pairs joined by colons, such as 00:11:22:33:44:55. The
        // (?s) flag lets .* run across the message's line breaks.
        assertTrue(message, message.matches("(?s).*MAC：([0-9a-f]{2}:){5}[0-9a-f]{2}.*"));
        assertTrue(message, message.contains("硬件：" + Dev.Ins().getHardware()));
        // Confirms that the feedback start notice reached the listener registered before start-up.
        assertTrue(AppStart.waitFor(() -> notices.contains(activity.getString(R.string.feedback_start_tips))));

        // a login started with given credentials sends them, not the stored ones
        UsrInfo.Ins().setUsrID("10001");
        UsrInfo.Ins().setUsrPS("pw10001");
        UsrInfo.Ins().writeUserInfo(activity);
        // The stored credentials 10001/pw10001 are written first, so the check below can tell them
        // apart from the pw10002 passed to startInitTask.
        ExActCls.Ins().startInitTask(activity, "10002", "pw10002", true);
        // The stub's recorded requests are searched for the JSON password fragment, which proves
        // that pw10002 was actually sent.
        assertTrue(AppStart.waitFor(() -> stub.requests.stream().anyMatch(r -> r.toString().contains("\"password\":\"pw10002\""))));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work posted by the click run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        stub.stop();
    }
}
