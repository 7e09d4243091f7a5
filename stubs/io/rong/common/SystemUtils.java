/* Stand-in for the IM SDK (not served by any registry): system helpers. */
package io.rong.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** True when no process of this app is in the foreground (e.g. the last activity stopped). */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }
}
