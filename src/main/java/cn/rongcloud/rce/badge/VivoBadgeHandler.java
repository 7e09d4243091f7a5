/*
 * Builds the single vivo intent from the launcher component resolved by BroadcastBadgeHandler,
 * which sends it and skips it when the app has no launcher activity.
 */
package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * vivo launcher: the launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM broadcast with the
 * package, the launcher activity's class and the count.
 */
public class VivoBadgeHandler extends BroadcastBadgeHandler {
    VivoBadgeHandler(Context context) {
        super(context);
    }

    @Override
    Intent[] badgeIntents(ComponentName launchComponent, int count) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        // Package and class both come from the launcher component, so the count is tied to that
        // one icon.
        intent.putExtra("packageName", launchComponent.getPackageName());
        intent.putExtra("className", launchComponent.getClassName());
        intent.putExtra("notificationNum", count);
        intent.addFlags(0x01000000);
        return new Intent[]{intent};
    }
}
