/*
 * Runs LoginParser on hand-built replies under Robolectric and checks what it leaves in the shared
 * UsrInfo singleton and in its own getters: the token and the next heartbeat delay, the notice,
 * the pay and re-login flags, and the messages for error pages and bad JSON. Each test builds a
 * new parser, but UsrInfo outlives them, so setUp clears it first. The notice in heart() sits
 * under the key "playback", the same tag setUp gives Dev.
 */
package com.rendara.handler;

import android.content.Context;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The heartbeat's token and notice, and the reply codes the login loop rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginParserTest {
    private Context app;
    private UsrInfo usrInfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.getInstance().init(app);
        Dev.Ins().setContentTag("playback");
        usrInfo = UsrInfo.Ins();
        // UsrInfo.Ins() returns one shared object, so without reset a token or user id from an
        // earlier test would leak into the next.
        usrInfo.reset();
        // The conf name set here is the file that codesDecideLoginPayAndRelogin expects
        // writeUserInfo to create and code 1003 to delete.
        usrInfo.setConfName("conf");
    }

    /**
     * The token carries its expiry in seconds as its second dash-separated field, so
     * tk-<tokenSeconds>-a-b-c runs out at tokenSeconds; the notice's time of "30" seconds is read
     * back as 30,000 ms.
     */
    private static String heart(long tokenSeconds, String notice) {
        long now = System.currentTimeMillis() / 1000;
        return "{\"code\":0,\"msg\":\"成功\",\"data\":{\"client\":{\"token\":\"tk-" + tokenSeconds + "-a-b-c\",\"time\":" + now
                + "},\"app\":{\"notice\":{\"playback\":[{\"txt\":\"" + notice + "\",\"time\":\"30\"}]}}}}";
    }

    @Test
    public void heartbeatSetsTokenNextDelayAndNotice() {
        long tokenSeconds = System.currentTimeMillis() / 1000 + 3600;
        LoginParser parser = new LoginParser(app, "10001", "pw");
        assertTrue(parser.parse(heart(tokenSeconds, "维护通知"), "1-1-3"));
        assertEquals("tk-" + tokenSeconds + "-a-b-c", usrInfo.getUsrTOKEN());
        // The token ends 3600 s from now, so the delay asserted below is 3600 - 120 = 3480 s, or
        // 3,480,000 ms, with 2000 ms of slack for seconds that tick between building the reply and
        // reading it.
        assertFalse(usrInfo.tokenExpired());
        // renewed two minutes before the token runs out
        assertEquals(3480_000, parser.getNextHeartDelay(), 2000);
        assertFalse(parser.isNeedReLogin());
        assertTrue(parser.isNoticeHaveUpdate());
        assertEquals("维护通知", parser.getNoticeStr());
        assertEquals(30_000, parser.getNoticeShowTimeout());
    }

    @Test
    public void tokenRunOutAsksForLoginAndLoginReplySkipsNotice() {
        LoginParser parser = new LoginParser(app, "10001", "pw");
        // The token ran out 60 s ago, and the method is passed as "1-1-2" rather than the "1-1-3"
        // of the heartbeat test.
        assertTrue(parser.parse(heart(System.currentTimeMillis() / 1000 - 60, "维护通知"), "1-1-2"));
        assertTrue(parser.isNeedReLogin());
        assertFalse(parser.isNoticeHaveUpdate());
    }

    @Test
    public void codesDecideLoginPayAndRelogin() throws Exception {
        LoginParser parser = new LoginParser(app, "10001", "pw");
        // Code 10012 is expected to count as success, while 10016 fails and leaves both the pay
        // flag and the server-error flag set.
        assertTrue(parser.parse("{\"code\":10012,\"msg\":\"ok\"}", "1-1-2"));
        assertFalse(parser.parse("{\"code\":10016,\"msg\":\"服务到期\"}", "1-1-2"));
        assertTrue(usrInfo.isNeedPay());
        assertTrue(parser.isLoginSerErr());

        // an invalid account wipes the stored user info and asks for a new login
        usrInfo.setUsrMAC("00:11:22:33:44:55");
        usrInfo.setUsrSN("SN1");
        usrInfo.writeUserInfo(app);
        File conf = new File(Utils.getRootPath(app), "conf");
        assertTrue(conf.exists());
        parser = new LoginParser(app, "", "");
        // The parser here gets an empty id and password, and the test expects code 1003 to delete
        // the conf file and empty the stored user id.
        assertFalse(parser.parse("{\"code\":1003,\"msg\":\"账号失效\"}", "1-1-2"));
        assertTrue(parser.isNeedReLogin());
        assertFalse(conf.exists());
        assertEquals("", usrInfo.getUsrID());
    }

    @Test
    public void errorPagesAndBadRepliesFail() {
        LoginParser parser = new LoginParser(app, "", "");
        // For an HTML error page the message is expected to be the page's title, and for text that
        // isn't JSON or is empty it is the fixed string checked below.
        assertFalse(parser.parse("<html><head><title>502 Bad Gateway</title></head></html>", "1-1-2"));
        assertEquals("502 Bad Gateway", parser.getMsgStr());
        assertFalse(parser.parse("not json", "1-1-2"));
        assertEquals("JFmtErr", parser.getMsgStr());
        assertFalse(parser.parse("", "1-1-2"));
        assertEquals("JNULL", parser.getMsgStr());
    }
}
