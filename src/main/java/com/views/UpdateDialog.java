/*
 * Dialog that shows an update's description next to an install button. The caller sets the APK
 * file and the text; pressing install passes that file to Utils.installAPKF and then closes the
 * dialog.
 */
package com.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.android.playback.R;
import com.example.cyplayback.huanqiu.Utils;

import java.io.File;

/**
 * Shows the update's description; install hands the downloaded APK to the installer.
 */
public class UpdateDialog extends Dialog {
    private File apkF;
    private TextView desView;

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.update_dialog);
        desView = findViewById(R.id.update_des);
        findViewById(R.id.update_install).setOnClickListener(v -> {
            // apkF is read at click time, so setApkF only has to run before the button is pressed;
            // if it never ran, null is passed.
            Utils.installAPKF(getContext(), apkF);
            dismiss();
        });
    }

    public void setApkF(File apkF) {
        this.apkF = apkF;
    }

    public void setDes(String des) {
        desView.setText(des);
    }
}
