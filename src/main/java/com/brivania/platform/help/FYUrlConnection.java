/*
 * doGet and doPost each open a connection, set the same timeouts and share readBody to drain the
 * reply. A malformed URL, a timeout or an error status all end in the catch, and the finally block
 * disconnects in every case, including after a successful read.
 */
package com.brivania.platform.help;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) GET and form POST; each returns the response body as UTF-8 text, or null on any
 * error. Called on worker threads.
 */
public class FYUrlConnection {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout; the read timeout
     * applies to each blocking read, not to the whole download.
     */
    private static final int TIMEOUT = 15000;

    public FYUrlConnection() {
    }

    public String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            return readBody(conn);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts the body as given (already form-encoded) as application/x-www-form-urlencoded.
     */
    public String doPost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Required before getOutputStream; without it HttpURLConnection refuses to open the
            // output stream for the POST body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null body throws NullPointerException here, and the catch turns that into a null
            // result.
            out.write(body.getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String readBody(HttpURLConnection conn) throws Exception {
        // For HTTP status 400 and above getInputStream throws, so the server's error body is
        // dropped and the caller gets null.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decodes the bytes as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
