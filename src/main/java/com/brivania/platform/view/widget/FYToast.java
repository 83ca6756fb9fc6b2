package com.brivania.platform.view.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast. Callers may pass a null context (a detached page) or a null text (a reply without
 * a message); then nothing is shown.
 */
public class FYToast {

	public static void show(Context context, String text) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
