package com.brivania.platform.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivania.platform.activity.FYPageActivity;

/**
 * Opens a native SDK page (login pages, user centre) by name in a new FYPageActivity. The host is
 * started through the application context, so the Activity passed in may already be finished.
 */
public class FYNativePageActivityManage {

    private static FYNativePageActivityManage instance;

    private FYNativePageActivityManage() {
    }

    public static FYNativePageActivityManage getInstance() {
        if (instance == null) {
            instance = new FYNativePageActivityManage();
        }
        return instance;
    }

    /**
     * Opens a login page. The bundle is always null in the code and is not used.
     */
    public void gotoFragment(Activity activity, String page, Bundle bundle) {
        start(activity, page, null, false);
    }

    /**
     * Opens a page; true puts it in the user-centre container.
     */
    public void gotoFragment(Activity activity, String page, Bundle bundle, boolean isUserCenter) {
        start(activity, page, null, isUserCenter);
    }

    /**
     * Opens a login page with the account name to prefill ("MFYWelcomeView").
     */
    public void gotoFragment(Activity activity, String page, Bundle bundle, String username) {
        start(activity, page, username, false);
    }

    private void start(Activity activity, String page, String username, boolean isUserCenter) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, FYPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FYPageActivity.EXTRA_PAGE, page);
        intent.putExtra(FYPageActivity.EXTRA_USERNAME, username);
        intent.putExtra(FYPageActivity.EXTRA_USER_CENTER, isUserCenter);
        context.startActivity(intent);
    }
}
