/*
 * Stand-in for the statistics SDK: gives the device id and logs recorded events (tag "FYData").
 */
package com.brivania.android.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class FYData {
    private static FYData instance;

    public static FYData getInstance() {
        if (instance == null) {
            instance = new FYData();
        }
        return instance;
    }

    /**
     * The device's ANDROID_ID; without one, a UUID made once and kept in the "fydata" preferences.
     */
    public String getDeviceId(Activity activity) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.length() == 0) {
            SharedPreferences preferences = activity.getSharedPreferences("fydata", Activity.MODE_PRIVATE);
            deviceId = preferences.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("device_id", deviceId).commit();
            }
        }
        return deviceId;
    }

    public void doRecordEvent(String event, Map<String, String> values) {
        Log.i("FYData", "doRecordEvent " + event + " " + values);
    }
}
