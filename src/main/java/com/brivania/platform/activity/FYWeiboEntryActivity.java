/*
 * Entry page of a Weibo login. No Weibo SDK or action appears anywhere, and the switch-account
 * page's Weibo button that would start it never gets a listener: a plain activity.
 */
package com.brivania.platform.activity;

import android.app.Activity;

public class FYWeiboEntryActivity extends Activity {
}
