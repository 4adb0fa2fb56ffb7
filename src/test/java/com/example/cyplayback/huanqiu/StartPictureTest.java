/*
 * Checks that image URLs from a heartbeat reply become the saved start picture. A LoginParser
 * parses a reply containing one playback image and must report an image update. Each registered
 * listener's onImg is then fed the stored URLs, and the URL is expected under imgUrls in the
 * start_bg SPUtils store. A second activity, started after the login flag has been set through
 * reflection, must still save a new image and must hide its loading frame after message 13.
 */
package com.example.cyplayback.huanqiu;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.rendara.cls.ActCls;
import com.rendara.handler.LoginParser;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.AppAdapter;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A heartbeat's image list becomes the start picture. */
@RunWith(RobolectricTestRunner.class)
public class StartPictureTest {

    @Test
    public void heartbeatImageIsKeptForTheStartPicture() throws Exception {
        ServiceStub stub = AppStart.startServer();
        AppStart.startApp();
        Context app = RuntimeEnvironment.getApplication();
        String img = stub.base() + "/img/start.png";
        LoginParser parser = new LoginParser(app, "", "");
        // The reply has code 0 and carries its single URL under data.app.img.playback.
        parser.parse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"app\":{\"img\":{\"playback\":[\"" + img + "\"]}}}}", "1-1-3");
        // The parser must flag the parsed image list as an update.
        assertTrue(parser.isImgHaveUpdate());

        // what the heartbeat does with the list
        for (OnActListener listener : ExActCls.Ins().getActListeners()) {
            // Each listener receives the URL list that AppAdapter now holds, so the saved value
            // depends on the parser having stored it.
            listener.onImg(AppAdapter.getInstance().getSysImgUrls(app));
        }
        // The main looper is drained before the store is read, so any save the listeners posted
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(img, SPUtils.getInstance("start_bg").getString("imgUrls"));

        // a start while already logged in has no start picture; a new image and message 13 still work
        Method setLoginOK = ActCls.class.getDeclaredMethod("setLoginOK", boolean.class);
        setLoginOK.setAccessible(true);
        // setLoginOK is not public, so reflection sets the flag on the ExActCls singleton before
        // the next activity is built.
        setLoginOK.invoke(ExActCls.Ins(), true);
        MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
        String img2 = stub.base() + "/img/start2.png";
        for (OnActListener listener : ExActCls.Ins().getActListeners()) {
            listener.onImg(Collections.singletonList(img2));
        }
        // Message 13 goes to the activity's static handler, after which the loading frame must be
        // GONE.
        Utils.sendMsg(MainActivity.myHandler, 13);
        shadowOf(Looper.getMainLooper()).idle();
        // imgUrls must now equal img2 alone, so the new list replaces the earlier one instead of
        // adding to it.
        assertEquals(img2, SPUtils.getInstance("start_bg").getString("imgUrls"));
        assertEquals(View.GONE, loggedIn.findViewById(R.id.load_frame).getVisibility());
        stub.stop();
    }
}
