/*
 * Stand-in for the customer-service SDK's bridge. Init answers through the callback with the name
 * "ServiceInitCallback" and the json it was given. bridgeCallFunc answers per name: "openService"
 * opens KeFuAdVanceActivity with the json's fields as String extras; other names are logged. Both
 * return "".
 */
package com.brivania.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FYService {
    private static FYService instance;

    public static FYService getInstance() {
        if (instance == null) {
            instance = new FYService();
        }
        return instance;
    }

    public void bridgeDoServiceInit(Activity activity, String json, FYServiceBridgeCallback callback) {
        Log.i("FYService", "bridgeDoServiceInit " + json);
        callback.callback("ServiceInitCallback", json);
    }

    public String bridgeCallFunc(Activity activity, String funcName, String json) {
        Log.i("FYService", "bridgeCallFunc " + funcName + " " + json);
        if ("openService".equals(funcName)) {
            Intent intent = new Intent(activity, KeFuAdVanceActivity.class);
            try {
                JSONObject info = new JSONObject(json);
                Iterator<String> keys = info.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    intent.putExtra(key, info.optString(key));
                }
            } catch (JSONException e) {
                Log.e("FYService", "openService: bad json " + json);
            }
            activity.startActivity(intent);
        } else {
            Log.i("FYService", "unknown function " + funcName);
        }
        return "";
    }
}
