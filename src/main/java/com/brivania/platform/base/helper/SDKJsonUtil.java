package com.brivania.platform.base.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text conversions for the Unity bridge.
 */
public class SDKJsonUtil {

    /**
     * An empty object for null or "", else the parsed text (JSONException when it is not JSON).
     */
    public static JSONObject stringToJson(String text) throws JSONException {
        if (text == null || text.equals("")) {
            return new JSONObject();
        }
        return new JSONObject(text);
    }

    public static String JsonToString(JSONObject json) {
        return json.toString();
    }
}
