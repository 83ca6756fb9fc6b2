/*
 * Empty subclass; all behavior comes from UnityPlayerNativeActivity.
 */
package com.obdavex.kungfubean;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
