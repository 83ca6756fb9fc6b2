package com.brivania.platform.help;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small helpers for requests: the request sign, query strings, URL encoding and the time stamp.
 */
public class FYPlatformUtils {

    /**
     * md5 hex of the entries sorted by key, joined as "k1=v1&k2=v2", followed by the app key.
     */
    public static String generateSign(Map<String, String> params, String appKey) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = sorted.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    /**
     * "k1=v1&k2=v2" with the values as given, no leading "?" and no trailing "&".
     */
    public static String getUrlParameters(HashMap<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String urlEncoding(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The current time in epoch seconds, as text.
     */
    public static String getSystemTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
