package com.brivania.platform.base.config;

import java.util.HashMap;

/**
 * SDK settings read from the manifest's meta-data by SDKBase.doInit.
 */
public class SDKConfig {

    public static String FY_PLATFORM_APPID = "";
    public static String FY_PLATFORM_APPKEY = "";
    public static String FY_PLATFORM_NAME = "";
    public static String FY_DATA_APPID = "";
    public static String FY_DATA_CHANNELID = "";
    public static String FY_GAME_DEBUG = "";

    private static HashMap<String, String> platformExtra = new HashMap<String, String>();

    /**
     * The extra setting under key, or "" when there is none.
     */
    public static String getPlatformExtra(String key) {
        String value = platformExtra.get(key);
        return value == null ? "" : value;
    }

    public static void setPlatformExtra(String key, String value) {
        platformExtra.put(key, value);
    }
}
