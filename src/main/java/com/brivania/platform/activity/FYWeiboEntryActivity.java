/*
 * Entry page of a Weibo login, started by the switch-account page's Weibo button (which its layout
 * keeps hidden). No Weibo SDK or action appears anywhere: a plain activity.
 */
package com.brivania.platform.activity;

import android.app.Activity;

public class FYWeiboEntryActivity extends Activity {
}
