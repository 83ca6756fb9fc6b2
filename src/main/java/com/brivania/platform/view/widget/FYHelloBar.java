package com.brivania.platform.view.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Welcome bar after a login. It is shown just before the login activity finishes, so it is a
 * Toast on the application context, which outlives the activity.
 */
public class FYHelloBar {

	public static void show(Activity activity, Context context, String name) {
		Toast.makeText(context.getApplicationContext(), "欢迎回来，" + name,
				Toast.LENGTH_SHORT).show();
	}
}
