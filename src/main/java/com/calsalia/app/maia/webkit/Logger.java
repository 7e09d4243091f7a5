/*
 * Writes errors from the bridge to the Android error log under one fixed tag.
 */
package com.calsalia.app.maia.webkit;

import android.util.Log;

/**
 * The web kit's error log.
 */
public class Logger {

    private static final String TAG = "jsBridge";

    private Logger() {
    }

    public static void e(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        Log.e(TAG, Log.getStackTraceString(tr));
    }
}
