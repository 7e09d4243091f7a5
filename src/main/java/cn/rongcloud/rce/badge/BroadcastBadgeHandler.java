package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

/**
 * A launcher that takes the count as broadcasts naming the app's launcher activity; no badge when
 * the app has none.
 */
abstract class BroadcastBadgeHandler implements IBadgeHandler {
    private final String TAG = getClass().getSimpleName();
    private final Context context;
    private ComponentName launchComponent;

    BroadcastBadgeHandler(Context context) {
        this.context = context;
        try {
            launchComponent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
        } catch (Exception e) {
            RLog.e(TAG, "no launcher activity: " + e.getMessage());
        }
    }

    /** The broadcasts that put the count on the icon of the launcher activity. */
    abstract Intent[] badgeIntents(ComponentName launchComponent, int count);

    @Override
    public void updateBadgeCount(int count) {
        if (launchComponent == null) {
            return;
        }
        try {
            for (Intent intent : badgeIntents(launchComponent, count)) {
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            RLog.e(TAG, "updateBadgeCount failed: " + e.getMessage());
        }
    }
}
