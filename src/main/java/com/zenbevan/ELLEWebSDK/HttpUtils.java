/*
 * Sends a URL-encoded form by HTTP POST and returns the reply body as a string. doPost does the
 * whole exchange on the calling thread, with 5-second connect and read limits. doPostAsyn runs
 * doPost on a new thread for each call and hands the reply to the callback on that thread.
 */
package com.zenbevan.ELLEWebSDK;

import com.zenbevan.Callback.OnMsgBlock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POST to the EllE web server: blocking, or on a new thread with the reply handed to a
 * callback.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 5000;

    public static String doPost(String url, String param) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(param.getBytes("UTF-8"));
            out.close();
            // For an error status, HttpURLConnection throws here, so the caller gets an exception
            // rather than the error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                result.write(buf, 0, len);
            }
            in.close();
            // The body is collected in 1 KB chunks and decoded as UTF-8 only once it is complete,
            // so a multi-byte character split across chunks still decodes correctly.
            return result.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The callback is not called when the request fails. */
    public static void doPostAsyn(final String url, final String param, final OnMsgBlock callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = doPost(url, param);
                    if (callback != null) {
                        // The callback runs on the worker thread, not on the main thread.
                        callback.result(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
