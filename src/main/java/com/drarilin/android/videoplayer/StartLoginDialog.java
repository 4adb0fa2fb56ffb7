/*
 * Shows a dialog with a text message and a progress bar from the start_tips_dialog layout. Only
 * the four-argument constructor loads that layout and sets the text. The other two pass their
 * arguments to Dialog and store the context. In fullscreen mode the text fills its parent and the
 * progress bar is hidden.
 */
package com.drarilin.android.videoplayer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.playback.R;

public class StartLoginDialog extends Dialog{
	private TextView contentView;
	private Context context;
	private ProgressBar proBar = null;  
	public StartLoginDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public StartLoginDialog(Context context, int theme, String content, boolean fullscren) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.start_tips_dialog);
		// The id comes from com.rendara.R, so start_tips_dialog must hold a view with that id.
		contentView = (TextView) this.findViewById(com.rendara.R.id.content);
		contentView.setText(content);
		
		proBar = (ProgressBar)this.findViewById(R.id.progress_bar);
		if (fullscren) {
			// The cast needs the text view's parent to be a RelativeLayout, and MATCH_PARENT on
			// both sides gives the text the whole dialog area.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			contentView.setLayoutParams(lp);
			proBar.setVisibility(View.GONE);
		} else {
			proBar.setVisibility(View.VISIBLE);
		}
	}
	
    protected StartLoginDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

}
