/*
 * Writes every line under one tag; debug and info depend on a flag that only initialize sets.
 */
package com.calsalia.app.maia.base.util;

import android.util.Log;

/**
 * Description: 日志。Debug and info lines are written only after initialize(true); errors always.
 */
public class LogUtils {

    private static final String TAG = "Maia";

    /**
     * False until initialize(true), so d and i stay silent by default.
     */
    private static boolean sDebug;

    private LogUtils() {
    }

    public static void initialize(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void d(String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text null instead of failing in Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
