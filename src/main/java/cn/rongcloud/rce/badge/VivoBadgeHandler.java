package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

/**
 * vivo launcher: the launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM broadcast with the
 * package, the launcher activity's class and the count.
 */
public class VivoBadgeHandler implements IBadgeHandler {
    private static final String TAG = VivoBadgeHandler.class.getSimpleName();
    private final Context context;
    private ComponentName launchComponent;

    VivoBadgeHandler(Context context) {
        this.context = context;
        try {
            launchComponent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        } catch (Exception e) {
            RLog.e(TAG, "no launcher activity: " + e.getMessage());
        }
    }

    @Override
    public void updateBadgeCount(int count) {
        if (launchComponent == null) {
            return;
        }
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", launchComponent.getPackageName());
            intent.putExtra("className", launchComponent.getClassName());
            intent.putExtra("notificationNum", count);
            intent.addFlags(0x01000000);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            RLog.e(TAG, "updateBadgeCount failed: " + e.getMessage());
        }
    }
}
