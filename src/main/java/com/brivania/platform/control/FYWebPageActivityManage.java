package com.brivania.platform.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivania.platform.activity.FYWebPageActivity;
import com.brivania.platform.model.FYPayInfo;

/**
 * Opens the web pages (terms pages, pay page) in a new FYWebPageActivity, started through the
 * application context. FYPayInfo cannot travel in an Intent, so the pay info waits here for the
 * host to take it.
 */
public class FYWebPageActivityManage {

    private static FYPayInfo payInfo;

    /**
     * Opens "FYPricyPage" or "FYPSerivceProtol".
     */
    public static void gotoFragment(Activity activity, String page) {
        start(activity, page);
    }

    public static void gotoPayPage(Activity activity, FYPayInfo fyPayInfo) {
        payInfo = fyPayInfo;
        start(activity, FYWebPageActivity.PAGE_PAY);
    }

    /**
     * The pay info of the last gotoPayPage call.
     */
    public static FYPayInfo getPayInfo() {
        return payInfo;
    }

    private static void start(Activity activity, String page) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, FYWebPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FYWebPageActivity.EXTRA_PAGE, page);
        context.startActivity(intent);
    }
}
