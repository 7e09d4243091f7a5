package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

/**
 * HTC Sense launcher: two broadcasts, one naming the launcher activity's component, one the
 * package, each with the count.
 */
public class HtcBadgeHandler implements IBadgeHandler {
    private static final String TAG = HtcBadgeHandler.class.getSimpleName();
    private final Context context;
    private ComponentName launchComponent;

    HtcBadgeHandler(Context context) {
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
            Intent notification = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            notification.putExtra("com.htc.launcher.extra.COMPONENT", launchComponent.flattenToShortString());
            notification.putExtra("com.htc.launcher.extra.COUNT", count);
            context.sendBroadcast(notification);

            Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            shortcut.putExtra("packagename", launchComponent.getPackageName());
            shortcut.putExtra("count", count);
            context.sendBroadcast(shortcut);
        } catch (Exception e) {
            RLog.e(TAG, "updateBadgeCount failed: " + e.getMessage());
        }
    }
}
