/*
 * Tests two background jobs of the ExActCls singleton. The speed test sets the total received-byte
 * counter through Robolectric's TrafficStats shadow and reads the strings passed to a speed
 * listener. It expects an empty string before any traffic, then KB/S and MB/S values as the
 * counter grows. The log test writes a line with ActCls.wLog and uploads the log with feedBackLog
 * to a MockFtpServer fake on port 21. It checks the notice text and the stored file's name and
 * content, then repeats the upload with the server stopped and expects the failure notice.
 */
package com.rendara.cls;

import android.content.Context;

import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The download speed and the failed-login log upload. */
@RunWith(RobolectricTestRunner.class)
public class ActClsTasksTest {

    @Test
    public void speedComesFromTheReceivedBytes() throws Exception {
        // Starting the counter at zero means the first sample sees no traffic, which is reported
        // as an empty string.
        ShadowTrafficStats.setTotalRxBytes(0);
        List<String> speeds = new CopyOnWriteArrayList<>();
        ExActCls acter = ExActCls.Ins();
        acter.addSpeedListener(speeds::add);
        acter.startUpdateSpeed();
        AppStart.waitFor(() -> !speeds.isEmpty());
        assertEquals("", speeds.get(0));
        // about 500 KB in the next 1.5 s
        ShadowTrafficStats.setTotalRxBytes(768_000);
        String speed = AppStart.waitFor(() -> speeds.stream().filter(s -> !s.isEmpty()).findFirst().orElse(null));
        assertTrue(speed, speed.endsWith("KB/S"));
        int kb = Integer.parseInt(speed.replace("KB/S", ""));
        assertTrue(speed, kb > 400 && kb <= 500);
        // 3072000 more bytes are 3000 KB, about 1.95 MB per second over 1.5 s, so that sample is
        // expected in MB/S.
        ShadowTrafficStats.setTotalRxBytes(768_000 + 3_072_000);
        assertTrue(AppStart.waitFor(() -> speeds.stream().anyMatch(s -> s.endsWith("MB/S"))));
        // Stopping the updates means no samples keep arriving after the test ends.
        acter.stopUpdateSpeed();
    }

    @Test
    public void failedLoginLogIsStoredOnTheFtpServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app id, user id and MAC set here form the uploaded file's name prefix,
        // 9999-10001-00:11:22:33:44:55-.
        Dev.Ins().setAppID("9999");
        UsrInfo.Ins().setUsrID("10001");
        UsrInfo.Ins().setUsrMAC("00:11:22:33:44:55");
        // This line must later appear in the uploaded file as log: login refused.
        ActCls.wLog(app, "login refused");
        List<String> notes = new CopyOnWriteArrayList<>();
        ExActCls.Ins().addActListener(new OnSimpleActListener() {
            @Override
            public void onFeedBackLogNotify(String result) {
                notes.add(result);
            }
        });

        FakeFtpServer ftp = new FakeFtpServer();
        // The fake listens on the standard FTP control port 21, where the upload is expected to
        // connect.
        ftp.setServerControlPort(21);
        ftp.addUserAccount(new UserAccount("upload", "FTP_PASSWORD_PLACEHOLDER", "/logs"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        // The account's home directory has to exist in the fake file system, or the FTP login
        // fails.
        files.add(new DirectoryEntry("/logs"));
        ftp.setFileSystem(files);
        ftp.start();
        ExActCls.Ins().feedBackLog(app);
        // The notice is the feedback label, a space, the result text and four newlines, and the
        // string is compared exactly.
        String ok = app.getString(R.string.feedback) + " " + app.getString(R.string.feedback_ok) + "\n\n\n\n";
        assertEquals(ok, AppStart.waitFor(() -> notes.isEmpty() ? null : notes.get(0)));
        // Exactly one upload is expected in /logs, so the first entry is taken as the uploaded
        // file.
        FileEntry stored = (FileEntry) files.listFiles("/logs").get(0);
        // Only the prefix and the -dream_log.txt suffix are checked; the part between them is left
        // open.
        assertTrue(stored.getName(), stored.getName().startsWith("9999-10001-00:11:22:33:44:55-"));
        assertTrue(stored.getName(), stored.getName().endsWith("-dream_log.txt"));
        assertTrue(new String(stored.createInputStream().readAllBytes()).contains("log: login refused"));
        ftp.stop();

        // with no server the upload fails and says so
        notes.clear();
        // After ftp.stop() nothing serves port 21, so the same call must report feedback_bad.
        ExActCls.Ins().feedBackLog(app);
        String bad = app.getString(R.string.feedback) + " " + app.getString(R.string.feedback_bad) + "\n\n\n\n";
        assertEquals(bad, AppStart.waitFor(() -> notes.isEmpty() ? null : notes.get(0)));
    }
}
