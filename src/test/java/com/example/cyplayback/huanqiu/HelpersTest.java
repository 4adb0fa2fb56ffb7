/*
 * Robolectric tests for three separate helpers. MyDecode.getjson must recover a payload that was
 * AES-encrypted with an MD5-derived key and then given an eight-character suffix. StartLoginDialog
 * must lay out its text and spinner according to its last constructor flag. MenuDialog must pass
 * the card fields to its result listener. The tests share no state.
 */
package com.example.cyplayback.huanqiu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilin.android.videoplayer.StartLoginDialog;
import com.rendara.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The app's helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void myDecodeUsesTheKeyInItsLastEightCharacters() {
        // "FFFFFFGH" stands for 0x00000012, so the key is the MD5 of "18qweasdzxc"
        String data = AESUtils.encrypt(MD5Util.getStringMD5_32("18qweasdzxc"), "{\"list\":[]}") + "FFFFFFGH";
        // The round trip passes only if getjson removes exactly the eight appended characters and
        // builds the same MD5-based key that encrypted the payload.
        assertEquals("{\"list\":[]}", MyDecode.getjson(data));
    }

    @Test
    public void startLoginDialogShowsTextWithSpinnerOrFullScreen() {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // window context for the dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the last flag false, the spinner stays visible next to the text.
        StartLoginDialog dialog = new StartLoginDialog(activity, android.R.style.Theme_Dialog, "正在登录", false);
        assertEquals("正在登录", ((TextView) dialog.findViewById(com.rendara.R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
        // The same message with the flag true hides the spinner and stretches the text view to the
        // dialog's full width.
        dialog = new StartLoginDialog(activity, android.R.style.Theme_Dialog, "正在登录", true);
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.findViewById(com.rendara.R.id.content).getLayoutParams().width);
    }

    @Test
    public void menuDialogHandsOnTheEnteredCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<Object>> results = new ArrayList<>();
        MenuDialog dialog = new MenuDialog(activity, R.style.updatewindow);
        // Each callback is recorded as an [id, password, confirmed] list, so one comparison checks
        // both the order and the content of the calls.
        dialog.setOnResultListener((id, ps, confirm) -> results.add(Arrays.asList(id, ps, confirm)));
        ((EditText) dialog.findViewById(R.id.card_id_input)).setText(" 8800001 ");
        ((EditText) dialog.findViewById(R.id.card_ps_input)).setText("123456");
        // Submit is expected to trim the padded card number to 8800001 and report confirm as true.
        dialog.findViewById(R.id.card_input_submit).performClick();
        // Cancel reports null for both fields and false, so the listener has to accept null
        // values.
        dialog.findViewById(R.id.card_input_cancel).performClick();
        assertEquals(Arrays.asList(Arrays.asList("8800001", "123456", true), Arrays.asList(null, null, false)), results);
    }
}
