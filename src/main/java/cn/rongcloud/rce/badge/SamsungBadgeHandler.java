package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

/**
 * Samsung TouchWiz launcher: the BADGE_COUNT_UPDATE broadcast with the package, the launcher
 * activity's class and the count.
 */
public class SamsungBadgeHandler implements IBadgeHandler {
    private static final String TAG = SamsungBadgeHandler.class.getSimpleName();
    private final Context context;
    private ComponentName launchComponent;

    SamsungBadgeHandler(Context context) {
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
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", launchComponent.getPackageName());
            intent.putExtra("badge_count_class_name", launchComponent.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            RLog.e(TAG, "updateBadgeCount failed: " + e.getMessage());
        }
    }
}
