package com.brivania.platform.service;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result passed along every SDK callback: a code (one of the constants below) and named data
 * values (Strings, or a JSONObject under "data").
 */
public class SDKResponse {

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int LOGIN_CANCEL = 2;
    public static final int LOGIN_FAILURE = 3;
    public static final int PAY_CANCEL = 4;
    public static final int PAY_FAILURE = 5;

    private int code;

    private HashMap<String, Object> data = new HashMap<String, Object>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The stored value, or null when the key was never set.
     */
    public Object getData(String key) {
        return data.get(key);
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    /**
     * JSON text {"code":n,"data":{...}} for the Unity bridge.
     */
    public String formatString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
