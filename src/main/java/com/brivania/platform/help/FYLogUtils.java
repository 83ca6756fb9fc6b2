package com.brivania.platform.help;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
public class FYLogUtils {

    private static final String TAG = "FYPlatform";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
