package com.brivania.platform.application;

import android.app.Application;

/**
 * The app's Application; keeps itself for code that needs a Context without an Activity.
 */
public class FYAppliction extends Application {

	private static FYAppliction instance;

	public static FYAppliction getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
