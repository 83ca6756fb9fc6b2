/*
 * Stand-in for the game engine export's UnityPlayerNativeActivity, the base of this package's
 * UnityPlayerActivity: a plain activity.
 */
package com.obdavex.kungfubean;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
