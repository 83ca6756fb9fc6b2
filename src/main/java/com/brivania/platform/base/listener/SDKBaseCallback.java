/*
 * Receiver side of SDKBase: each method reports one operation or Activity lifecycle event together
 * with an SDKResponse. Most also take the Activity involved, and calls that carried input pass it
 * along, such as the init info, pay info, player info or the request and result codes, so the
 * receiver sees the result next to the thing it concerns.
 */
package com.brivania.platform.base.listener;

import android.app.Activity;
import android.content.Intent;

import com.brivania.platform.base.bean.SDKInitInfo;
import com.brivania.platform.base.bean.SDKPayInfo;
import com.brivania.platform.base.bean.SDKUserCenterInfo;
import com.brivania.platform.service.SDKResponse;

import java.util.HashMap;

/**
 * Results of SDKBase, one method for each SDKBase call.
 */
public interface SDKBaseCallback {

    void initCallback(Activity activity, SDKInitInfo initInfo, SDKResponse baseInfo);

    void loginCallback(Activity activity, SDKResponse baseInfo);

    void logoutCallback(Activity activity, SDKResponse baseInfo);

    void switchAccountCallback(Activity activity, SDKResponse baseInfo);

    void payCallback(Activity activity, SDKPayInfo payInfo, SDKResponse baseInfo);

    void settingCallback(Activity activity, boolean isLand, SDKResponse baseInfo);

    void userCenterCallback(Activity activity, SDKResponse baseInfo);

    void antiAddictionCallback(Activity activity, SDKResponse baseInfo);

    /**
     * data is a raw HashMap, so the compiler does not check the types of its keys and values.
     */
    void collectInfoCallback(Activity activity, HashMap data, SDKResponse baseInfo);

    void exitGameCallback(Activity activity, SDKResponse baseInfo);

    void onCreateCallback(Activity activity, SDKResponse baseInfo);

    void onStartCallback(Activity activity, SDKResponse baseInfo);

    void onResumedCallback(Activity activity, SDKResponse baseInfo);

    void onPausedCallback(Activity activity, SDKResponse baseInfo);

    void onStopCallback(Activity activity, SDKResponse baseInfo);

    void onDestroyCallback(Activity activity, SDKResponse baseInfo);

    void onActivityResultCallback(Activity activity, int requestCode, int resultCode, Intent data, SDKResponse baseInfo);

    void onNewIntentCallback(Activity activity, Intent intent, SDKResponse baseInfo);

    void onRestartCallback(Activity activity, SDKResponse baseInfo);

    void doUserCenterWithInfoCallback(Activity activity, SDKUserCenterInfo userCenterInfo, SDKResponse baseInfo);

    /**
     * The only method here with no Activity parameter, so its receiver has only the response to
     * work with.
     */
    void checkLoginCallback(SDKResponse baseInfo);
}
