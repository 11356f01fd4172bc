package com.ixdelor.ismartandroid2.utils;

import com.ixdelor.pushclient.Log;

/**
 * The app-wide logger: the push client's Log (setDebug, d, e, i) plus the verbose and one-argument
 * forms the app uses.
 */
public class GLog extends Log {
    private static final String TAG = "GLog";

    public static void v(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }
}
