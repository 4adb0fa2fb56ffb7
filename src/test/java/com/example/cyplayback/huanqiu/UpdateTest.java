/*
 * Covers the app update path. checkUpdate on the ExActCls singleton is expected to download
 * playback.apk into the activity's files directory and then show an UpdateDialog. The test checks
 * the archive's versionCode, clicks install and inspects the ACTION_VIEW intent that is started.
 * It then generates a self-signed certificate with keytool, serves HTTPS with it, and expects
 * AppMain.getUrlStr to return null for that host.
 */
package com.example.cyplayback.huanqiu;

import android.content.Intent;
import android.os.Looper;

import com.drarilin.android.videoplayer.AppMain;
import com.selvarel.ExActCls;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.views.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app update is downloaded, checked, offered and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void updateIsDownloadedOfferedAndInstalled() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = AppStart.startApp();
        ExActCls.Ins().checkUpdate(activity);
        // The supplier returns the dialog only when the latest dialog is an UpdateDialog, so a
        // dialog of another type does not end the wait.
        UpdateDialog dialog = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                ? (UpdateDialog) ShadowDialog.getLatestDialog() : null);

        File apk = new File(activity.getFilesDir(), "playback.apk");
        // getPackageArchiveInfo parses the downloaded file itself, so versionCode 2 shows that a
        // complete archive is on disk.
        assertEquals(2, activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
        dialog.findViewById(R.id.update_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The archive is handed over as a content URI under the app's file provider authority.
        assertEquals("com.android.playback.fileprovider", install.getData().getAuthority());

        // an https host whose certificate no trusted authority signed gets no request through
        File keys = new File("target/self-signed.p12");
        // Deleting the keystore first stops keytool from failing because the alias s already
        // exists.
        keys.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "s",
                "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", keys.getPath())
                .inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the JDK defaults; the server only
        // needs the key managers.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> {
            // A content length of 2 matches the two bytes of {}.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        https.start();
        // The handler would answer {}, so a null result shows the request got no reply through the
        // unsigned certificate.
        assertNull(AppMain.getUrlStr("https://127.0.0.1:" + https.getAddress().getPort() + ServiceStub.UPDATE_DIR + "update.json", null));
        https.stop(0);
        stub.stop();
    }
}
