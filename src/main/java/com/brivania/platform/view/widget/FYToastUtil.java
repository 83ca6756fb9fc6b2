package com.brivania.platform.view.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Validation toasts of a page: one Toast reused, so a new message replaces the last one.
 */
public class FYToastUtil {

	private Toast toast;

	public FYToastUtil(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void showToast(Context context, String text) {
		toast.setText(text);
		toast.show();
	}
}
