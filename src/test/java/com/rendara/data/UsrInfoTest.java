/*
 * Tests how the UsrInfo singleton stores its config file and how the content provider serves it to
 * other apps. setUp names the file conf and fills all five fields. writeResetRead writes the file,
 * clears the in-memory copy and reads it back, so assertions see only what survived the file. The
 * tests run under device types 16166161 and 17177172. The provider test queries USR_INFO and
 * CACHE_LOGIN_HEART for conf and expects null for any other conf name.
 */
package com.rendara.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user-info file with its marker, and the provider sibling apps query. */
@RunWith(RobolectricTestRunner.class)
public class UsrInfoTest {
    /**
     * The token is built once when the class loads, so every test writes and compares the same
     * value, one hour ahead in seconds.
     */
    private static final String TOKEN = "tk-" + (java.lang.System.currentTimeMillis() / 1000 + 3600) + "-a-b-c";
    private Context app;
    private UsrInfo usrInfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppAdapter.getInstance().init(app);
        Dev.Ins().setAppKey("forcetv");
        usrInfo = UsrInfo.Ins();
        usrInfo.setConfName("conf");
        // fill runs in setUp so that every test starts with all five fields set.
        fill();
    }

    private void fill() {
        usrInfo.setUsrID("10001");
        usrInfo.setUsrPS("pw");
        usrInfo.setUsrMAC("00:11:22:33:44:55");
        usrInfo.setUsrSN("SN1");
        usrInfo.setUsrTOKEN(TOKEN);
    }

    private void writeResetRead() {
        usrInfo.writeUserInfo(app);
        // reset clears the fields in memory, so any value seen afterwards must have come from the
        // file.
        usrInfo.reset();
        usrInfo.readUserInfo(app);
    }

    @Test
    public void fieldsComeBackWhileTheMarkerVouchesForThem() throws Exception {
        Dev.Ins().setDevType(16166161);
        MLog.init(app);
        fill();
        writeResetRead();
        assertEquals("10001", usrInfo.getUsrID());
        assertEquals(TOKEN, usrInfo.getUsrTOKEN());
        // the log, which a failed login uploads, holds neither password nor token
        String log = Utils.getFileContentForPath(new File(Utils.getRootPath(app), "dream_log.txt").getPath());
        // writeUserInfo logs the file name, and the next check searches the whole log for the
        // password pw and the token.
        assertTrue(log.contains("writeUserInfo conf"));
        assertFalse(log.contains("pw") || log.contains(TOKEN));

        // changed content no longer matches its marker and is not read
        File conf = new File(Utils.getRootPath(app), "conf");
        // The id changes from 10001 to 99999 while the rest stays the same, so the content changes
        // without its marker being updated.
        Utils.saveFileContentForPath(conf.getPath(), "99999\npw\n00:11:22:33:44:55\nSN1\n" + TOKEN + "\n");
        conf.setLastModified(conf.lastModified() + 5000);
        usrInfo.reset();
        usrInfo.readUserInfo(app);
        // A rejected file leaves the id as the empty string set by reset, not the edited 99999.
        assertEquals("", usrInfo.getUsrID());
    }

    @Test
    public void encryptedFileOfTheOtherDeviceTypesRoundTrips() {
        Dev.Ins().setDevType(17177172);
        writeResetRead();
        assertEquals("10001", usrInfo.getUsrID());
        assertEquals(TOKEN, usrInfo.getUsrTOKEN());
        String stored = Utils.getFileContentForPath(new File(Utils.getRootPath(app), "conf").getPath());
        assertNotEquals("", stored);
        // Not finding 10001 in the stored text shows the fields are not kept as plain text, while
        // the read-back above still returned them.
        assertFalse(stored.contains("10001"));
    }

    @Test
    public void providerHandsOutFieldsAndCachedReplies() {
        Dev.Ins().setDevType(16166161);
        usrInfo.writeUserInfo(app);
        // Both cache files get small JSON bodies so that the CACHE_LOGIN_HEART row can be compared
        // exactly.
        Utils.saveFileContentForPath(usrInfo.getCacheLoginPath(app), "{\"login\":1}");
        Utils.saveFileContentForPath(usrInfo.getCacheHeartPath(app), "{\"heart\":1}");

        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.android.playback.clib.provider?cmd=USR_INFO&conf=conf"), null, null, null, null);
        assertTrue(cursor.moveToNext());
        // Column 0 holds the user id and column 4 the token, following the ID, PS, MAC, SN, TOKEN
        // order that fill uses.
        assertEquals("10001", cursor.getString(0));
        assertEquals(TOKEN, cursor.getString(4));
        cursor = app.getContentResolver().query(
                Uri.parse("content://com.android.playback.clib.provider?cmd=CACHE_LOGIN_HEART&conf=conf"), null, null, null, null);
        assertTrue(cursor.moveToNext());
        // Column 0 carries the cached login reply and column 1 the cached heartbeat reply.
        assertEquals("{\"login\":1}", cursor.getString(0));
        assertEquals("{\"heart\":1}", cursor.getString(1));
        // an unknown conf has nothing to hand out
        assertNull(app.getContentResolver().query(
                Uri.parse("content://com.android.playback.clib.provider?cmd=USR_INFO&conf=other"), null, null, null, null));
    }
}
