package cn.rongcloud.rce.lib.log;

import android.util.Log;

/**
 * The data layer's log: android.util.Log under one common prefix, so the app's lines can be
 * filtered together.
 */
public class RceLog {
    private static final String PREFIX = "RCE-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
