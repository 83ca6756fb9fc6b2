/*
 * Entry page of a Weibo login. The switch-account page's Weibo button that would start it never
 * gets a listener, so it only closes itself.
 */
package com.brivania.platform.activity;

import android.app.Activity;
import android.os.Bundle;

public class FYWeiboEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
