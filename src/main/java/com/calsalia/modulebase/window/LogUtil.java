/*
 * Writes error and debug messages to logcat under one fixed tag.
 */
package com.calsalia.modulebase.window;

import android.util.Log;

public class LogUtil {
    private final static String TAG = "FloatWindow";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
