package com.brivania.platform.view.widget;

import android.app.Activity;

/**
 * Bottom floating control of the game screen. The toolbar asks for it to be hidden just before it
 * shows itself; nothing in the SDK shows it, so only the requested state is kept.
 */
public class BottomFloatContorl {

	private static BottomFloatContorl instance;
	private boolean show;

	public static BottomFloatContorl getInstance(Activity activity) {
		if (instance == null) {
			instance = new BottomFloatContorl();
		}
		return instance;
	}

	public void show(boolean show) {
		this.show = show;
	}
}
