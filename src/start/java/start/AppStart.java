/*
 * Public statics here are shared with the other tests. startServer launches the stub server and
 * aims the app at it, startApp brings MainActivity up and waits for its first dialog, and waitFor
 * polls the main looper. The test itself prints the visible texts, draws the screen and dialog
 * into target/start-screen.png, presses the dialog's negative button and stops the server.
 */
package start;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.playback.R;
import com.example.cyplayback.huanqiu.MainActivity;
import com.rendara.cls.ActCls;
import com.rendara.utils.MHttpDns;
import com.rendara.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Supplier;

import stubserver.ServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with Robolectric as its host and the server stand-in on
 * 127.0.0.1: prints what is on screen once the activation answer is shown, saves a screenshot
 * and presses the dialog's exit button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Starts the server stand-in and points the app's own settings at it: the host caches in its
     * default preferences and the addresses it names (resolvers, ping host, geolocation).
     */
    public static ServiceStub startServer() throws IOException {
        ServiceStub stub = new ServiceStub();
        Application app = RuntimeEnvironment.getApplication();
        // The api url is the stub's base plus API_PATH, and the data host is the bare base.
        String api = stub.base() + ServiceStub.API_PATH;
        // The host-list keys get a single ';'-terminated entry and the spec key a single url, so
        // the stub is the only host in each. commit writes synchronously, so the values are stored
        // before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.cache_api_hosts), api + ";")
                .putString(app.getString(R.string.cache_spec_api_hosts), api)
                .putString(app.getString(R.string.cache_data_hosts), stub.base() + ";")
                .commit();
        // All three resolver slots become 127.0.0.1. Like the other statics set here, they stay
        // changed for later tests in the same JVM.
        MHttpDns.DNS_SERVERS = new String[]{"127.0.0.1", "127.0.0.1", "127.0.0.1"};
        ActCls.PING_HOST = "127.0.0.1";
        // The stub's /geo path answers the public-address lookup that Utils.getPubIPInfo makes.
        Utils.PUB_IP_URL = stub.base() + "/geo?lang=zh-CN";
        return stub;
    }

    /** Runs the main looper until the value shows up, for at most a minute. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // 600 rounds of idle plus a 100 ms sleep give the one-minute bound. Each round first runs
        // every due main-looper task, so posted UI work lands before the check.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // null and Boolean.FALSE both mean "not yet", so one helper serves both object and
            // condition suppliers; any other value, including Boolean.TRUE, is returned.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Starts MainActivity and waits for the activation answer. */
    public static MainActivity startApp() throws InterruptedException {
        // setup takes the activity through create to resumed and visible, and
        // windowFocusChanged(true) then gives its window focus.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // The first dialog to appear is taken as the activation answer; its content isn't checked
        // here.
        waitFor(ShadowDialog::getLatestDialog);
        return activity;
    }

    @Test
    public void start() throws Exception {
        ServiceStub stub = startServer();
        MainActivity activity = startApp();
        // The cast holds only if the latest dialog is an AlertDialog; any other dialog type throws
        // here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View screen = activity.getWindow().getDecorView();
        System.out.println("=== on screen ===");
        // bg_start is checked directly because printTexts reports only text views.
        System.out.println("start picture bg_start shown: " + activity.findViewById(R.id.bg_start).isShown());
        printTexts(screen);
        System.out.println("=== dialog ===");
        printTexts(dialog.getWindow().getDecorView());
        File png = new File("target/start-screen.png");
        // The bitmap takes the decor view's laid-out size, and native graphics mode lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View dialogView = dialog.getWindow().getDecorView();
        // The dialog lives in its own window, so it is drawn separately and shifted to the
        // screen's centre: a 1080x1920 screen with a 600x400 dialog gives an offset of (240, 760).
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // Idling the looper after the click lets the click's work run before isFinishing is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("exit pressed, activity finishing: " + activity.isFinishing());
        stub.stop();
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree; visible views print their non-empty
        // texts depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
