/*
 * Stand-in for the QQ SDK's Tencent entry class. login plays the QQ app agreeing at once: the
 * listener gets onComplete with a JSONObject {openid: "qq_openid_" + appId, access_token:
 * "qq_token_" + appId}.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
    private String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("openid", "qq_openid_" + appId);
        values.put("access_token", "qq_token_" + appId);
        listener.onComplete(new JSONObject(values));
        return 0;
    }

    /**
     * No result comes back through the activity, so there is nothing to handle.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
