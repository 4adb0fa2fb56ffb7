/*
 * Drives the recharge flow of MainActivity. recharge presses MENU, fills the MenuDialog card
 * fields, submits them and returns the toast text produced by the payment answer. Only one card is
 * marked as paid on ServiceStub, so an unknown card and empty fields must both get the unpaid-card
 * message.
 */
package com.example.cyplayback.huanqiu;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;
import stubserver.ServiceStub;

import static org.junit.Assert.assertEquals;

/** MENU opens the recharge dialog, submit pays the card and the answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static String recharge(MainActivity activity, String card, String password) throws Exception {
        // Resetting the toasts first makes the wait return this submit's toast, not one left over
        // from an earlier call.
        ShadowToast.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        MenuDialog dialog = (MenuDialog) ShadowDialog.getLatestDialog();
        // The device field must already hold the MAC returned by Utils.getMac.
        assertEquals(Utils.getMac(), ((EditText) dialog.findViewById(R.id.dev_id_input)).getText().toString());
        ((EditText) dialog.findViewById(R.id.card_id_input)).setText(card);
        ((EditText) dialog.findViewById(R.id.card_ps_input)).setText(password);
        dialog.findViewById(R.id.card_input_submit).performClick();
        return AppStart.waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void paidCardSucceedsUnpaidAndEmptyCardsAreRefused() throws Exception {
        ServiceStub stub = AppStart.startServer();
        MainActivity activity = AppStart.startApp();
        // Only 8800001 with password 123456 is paid, so 8800002 differs from it only in the card
        // number.
        stub.payCard("8800001", "123456");

        assertEquals(activity.getString(R.string.pay_success), recharge(activity, "8800001", "123456"));
        String unpaid = recharge(activity, "8800002", "123456");
        assertEquals(unpaid, true, unpaid.contains("充值卡未支付"));
        // Empty card and password fields get the same unpaid-card message as an unknown card.
        String empty = recharge(activity, "", "");
        assertEquals(empty, true, empty.contains("充值卡未支付"));
        stub.stop();
    }
}
