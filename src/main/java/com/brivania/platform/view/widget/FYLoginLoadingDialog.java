package com.brivania.platform.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog shown while a login or register request runs: a spinner and the title text
 * (e.g. 正在努力登录中..).
 */
public class FYLoginLoadingDialog extends Dialog {

	public FYLoginLoadingDialog(Context context, CharSequence title) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(40, 40, 40, 40);
		TextView text = new TextView(context);
		text.setText(title);
		layout.addView(new ProgressBar(context));
		layout.addView(text);
		setContentView(layout);
	}
}
