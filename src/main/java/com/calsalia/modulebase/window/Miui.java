package com.calsalia.modulebase.window;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import com.calsalia.modulebase.window.permission.PermissionListener;

import java.lang.reflect.Method;

/**
 * Float window permission on MIUI before Android 6.0, where the system keeps its own switch for
 * it in the app operations.
 */
class Miui {

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden from the SDK.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    static boolean rom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Reports success when the switch is on. Otherwise opens MIUI's permission editor for the
     * app and reports failure: the user turns it on there and shows the window again.
     */
    static void req(Context context, PermissionListener listener) {
        if (allowed(context)) {
            listener.onSuccess();
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtil.e("MIUI permission editor: " + e);
        }
        listener.onFail();
    }

    private static boolean allowed(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            return false;
        }
    }
}
