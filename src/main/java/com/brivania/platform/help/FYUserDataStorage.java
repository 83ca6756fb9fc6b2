package com.brivania.platform.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivania.platform.model.FYUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved accounts, kept in SharedPreferences as JSON object text
 * {"<key>":{"time":…,"username":…,"token":…,"uid":…,"uuid":…,"nickname":…,"isvisitor":…},…}.
 * Three stores: all users (keyed by username), the last login user (one entry) and the visitor
 * account (one entry). Each loader gives null or "" when its store is empty.
 */
public class FYUserDataStorage {

    private static final String PREFS = "fy_user_data";
    private static final String ALL_USERS = "all_users";
    private static final String FAST_LOGIN_USER = "fast_login_user";
    private static final String VISTOR_LOGIN_USER = "vistor_login_user";

    /**
     * Adds or replaces the user in the all-users store.
     */
    public static void saveUser(Context context, FYUserData userData) {
        JSONObject users = FYJsonUtil.stringToJson(loadAllUsers(context));
        try {
            users.put(userData.getUsername(), toRecord(userData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(context, ALL_USERS, users);
    }

    /**
     * Makes the user the only entry of the last-login store.
     */
    public static void saveFastLoginUser(Context context, FYUserData userData) {
        store(context, FAST_LOGIN_USER, single(userData));
    }

    /**
     * Makes the user the only entry of the visitor store.
     */
    public static void saveVistorLoginUser(Context context, FYUserData userData) {
        store(context, VISTOR_LOGIN_USER, single(userData));
    }

    public static String loadAllUsers(Context context) {
        return load(context, ALL_USERS);
    }

    public static String loadAutoLoginUsers(Context context) {
        return load(context, FAST_LOGIN_USER);
    }

    public static String loadvistorLoginUsers(Context context) {
        return load(context, VISTOR_LOGIN_USER);
    }

    /**
     * Removes one entry of the all-users store, by its key.
     */
    public static void removeUser(Context context, String key) {
        JSONObject users = FYJsonUtil.stringToJson(loadAllUsers(context));
        users.remove(key);
        store(context, ALL_USERS, users);
    }

    /**
     * Clears all three stores.
     */
    public static void removeAllUsers(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    /**
     * Replaces the record kept under uuid in the all-users store.
     */
    public static void updateUsers(Context context, JSONObject user, String uuid) {
        JSONObject users = FYJsonUtil.stringToJson(loadAllUsers(context));
        try {
            users.put(uuid, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(context, ALL_USERS, users);
    }

    private static JSONObject toRecord(FYUserData userData) {
        JSONObject record = new JSONObject();
        try {
            record.put("time", userData.getTime());
            record.put("username", userData.getUsername());
            record.put("token", userData.getToken());
            record.put("uid", userData.getUid());
            record.put("uuid", userData.getUuid());
            record.put("nickname", userData.getNickname());
            record.put("isvisitor", userData.getIsvisitor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    private static JSONObject single(FYUserData userData) {
        JSONObject users = new JSONObject();
        try {
            users.put(userData.getUsername(), toRecord(userData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    private static String load(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * An empty object is stored as "", so the loaders report the store as empty.
     */
    private static void store(Context context, String key, JSONObject users) {
        String text = users.length() == 0 ? "" : users.toString();
        getPreferences(context).edit().putString(key, text).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
