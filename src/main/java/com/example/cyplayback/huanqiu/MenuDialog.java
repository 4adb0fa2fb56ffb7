/*
 * Shows a card-registration dialog with two fixed fields and card-ID and password fields, and
 * reports the outcome once through OnResultListener. Submit passes the trimmed ID and password
 * with isConfirm true. Cancel and Back pass two nulls with isConfirm false. Touch and click
 * listeners share the isTouch flag, so an input handled on touch is not handled again by the click
 * that follows it. Closing the dialog clears both card fields, so a reopened dialog starts empty.
 */
package com.example.cyplayback.huanqiu;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendara.utils.MLog;

public class MenuDialog extends Dialog implements View.OnFocusChangeListener {

    private static final String TAG = "MenuDialog";

    private Button cancelBtn, submitBtn;
    private EditText usrIDView, devIDView, editIDView, editPSView;
    private LinearLayout left_layout;

    private OnResultListener onResultListener;

    private boolean editIDFocus = false;
    private boolean editPSFocus = false;
    private InputMethodManager imm;

    /**
     * Set by every touch listener. Read by the click listeners so one tap is not handled twice,
     * once as a touch and again as a click.
     */
    private boolean isTouch = false; //不触发点击事件
    public MenuDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Keeps the soft keyboard hidden when the dialog opens; the field listeners below toggle
        // it on demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.register_card_layout);

        usrIDView = (EditText) findViewById(R.id.user_id_input);
        devIDView = (EditText) findViewById(R.id.dev_id_input);
        editIDView = (EditText) findViewById(R.id.card_id_input);
        editPSView = (EditText) findViewById(R.id.card_ps_input);
        submitBtn = (Button) findViewById(R.id.card_input_submit);
        cancelBtn = (Button) findViewById(R.id.card_input_cancel);

        // The device field is filled once, here, from Utils.getMac().
        devIDView.setText(Utils.getMac());

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
     /* 编辑框监听 */
        editIDView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MLog.d(TAG, "editIDView onTouch");
                // A later touch event arriving before the click has reset the flag does nothing
                // more, so the field is cleared and the keyboard toggled only once per gesture.
                if (isTouch) {
                    return false;
                }
                isTouch = true;
                editIDView.setText("");
                // toggleSoftInput flips the keyboard's visibility rather than forcing it open, so
                // each call reverses the previous state.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        editPSView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MLog.d(TAG, "editPSView onTouch");
                if (isTouch) {
                    return false;
                }
                isTouch = true;
                editPSView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.d(TAG, "editIDView onClick");
                // When no touch came first, as with a key-driven click, the click clears the field
                // and toggles the keyboard itself. Either way the flag is reset so the next touch
                // is handled again.
                if (!isTouch) {
                    editIDView.setText("");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                isTouch = false;
            }
        });

        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.d(TAG, "editPSView onClick");
                if (!isTouch) {
                    editPSView.setText("");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                isTouch = false;
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the touch listener has already reported the result and dismissed the
                // dialog, this click returns without reporting it again.
                if (isTouch) return;
                String vipCardIdString = editIDView.getText().toString().trim();
                String vipCardPsString = editPSView.getText().toString().trim();
                if (onResultListener != null) {
                    onResultListener.onResult(vipCardIdString, vipCardPsString, true);
                }
                dismiss();
            }
        });

        submitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reports the trimmed field values and dismisses as soon as the button is touched.
                // Returning false lets the view go on to its own click handling, which the guard
                // in onClick then skips.
                isTouch = true;
                String vipCardIdString = editIDView.getText().toString().trim();
                String vipCardPsString = editPSView.getText().toString().trim();
                if (onResultListener != null) {
                    onResultListener.onResult(vipCardIdString, vipCardPsString, true);
                }
                dismiss();
                return false;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTouch) return;
                if (onResultListener != null) {
                    // Cancel reports no values, with isConfirm false, so the listener must accept
                    // null strings.
                    onResultListener.onResult(null, null, false);
                }
                dismiss();
            }
        });

        cancelBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouch = true;
                if (onResultListener != null) {
                    onResultListener.onResult(null, null, false);
                }
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Records which card field gained or lost focus. Ids other than the two card inputs leave
        // both flags unchanged.
        switch (view.getId()) {
            case R.id.card_id_input:
                editIDFocus = b;
                break;
            case R.id.card_ps_input:
                editPSFocus = b;
                break;
        }
        // Hides the keyboard on every focus change, using the password field's window token, which
        // belongs to the same dialog window as every field.
        imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Clears the entered card ID and password whenever the dialog stops, including after
        // submit, cancel or Back.
        editIDView.setText("");
        editPSView.setText("");
    }

    @Override
    public void onBackPressed() {
        // The superclass call dismisses the dialog first, then the listener gets the same
        // null/false result as Cancel.
        super.onBackPressed();
        if (onResultListener != null) {
            onResultListener.onResult(null, null, false);
        }
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Receives the result once per close path: the two trimmed strings with isConfirm true, or two
     * nulls with isConfirm false.
     */
    public interface OnResultListener {
        void onResult(String idString, String psString, boolean isConfirm);
    }


}
