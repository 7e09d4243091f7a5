package cn.rongcloud.rce.stetho;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * The debug bridge (inspecting the app's databases and network from a desktop browser) is only
 * for debuggable builds, and its library is not part of this build: init notes that and leaves
 * the app as it is.
 */
public class StethoConfig {
    private static final String TAG = "StethoConfig";

    public static void init(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            RceLog.d(TAG, "debug bridge not available in this build");
        }
    }
}
