package com.brivania.platform.help;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between JSON text, JSONObject and the Maps the requests hand to their callbacks.
 */
public class FYJsonUtil {

    /**
     * JSON object text to a HashMap: integers come back as Integer, strings as String, nested
     * objects as HashMap (recursively), arrays as JSONArray, JSON null as null. null for null or
     * invalid text.
     */
    @SuppressWarnings("rawtypes")
    public static Map jsonStringToMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Never null: an empty JSONObject for null, empty or invalid text.
     */
    public static JSONObject stringToJson(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The object's JSON text; "" for null.
     */
    public static String JsonToString(JSONObject json) {
        if (json == null) {
            return "";
        }
        return json.toString();
    }

    private static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }
}
