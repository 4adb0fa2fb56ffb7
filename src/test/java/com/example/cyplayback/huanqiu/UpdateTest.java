package com.example.cyplayback.huanqiu;

import android.content.Intent;
import android.os.Looper;

import com.selvarel.ExActCls;
import com.views.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the app update is downloaded, checked, offered and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void updateIsDownloadedOfferedAndInstalled() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = AppStart.startApp();
        ExActCls.Ins().checkUpdate(activity);
        UpdateDialog dialog = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                ? (UpdateDialog) ShadowDialog.getLatestDialog() : null);

        File apk = new File(activity.getFilesDir(), "playback.apk");
        assertEquals(2, activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
        dialog.findViewById(R.id.update_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.android.playback.fileprovider", install.getData().getAuthority());
        stub.stop();
    }
}
