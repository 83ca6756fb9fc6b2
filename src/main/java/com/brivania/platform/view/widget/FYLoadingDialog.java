package com.brivania.platform.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner dialog the pay page shows while its web page loads.
 */
public class FYLoadingDialog extends Dialog {

	public FYLoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
