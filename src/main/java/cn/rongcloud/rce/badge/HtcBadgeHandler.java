/*
 * Builds the two HTC intents from the launcher component that BroadcastBadgeHandler resolved. That
 * base class broadcasts them in array order and skips both when no launcher activity exists.
 */
package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * HTC Sense launcher: two broadcasts, one naming the launcher activity's component, one the
 * package, each with the count.
 */
public class HtcBadgeHandler extends BroadcastBadgeHandler {
    HtcBadgeHandler(Context context) {
        super(context);
    }

    @Override
    Intent[] badgeIntents(ComponentName launchComponent, int count) {
        Intent notification = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        // The short flattened form writes the class relative to the package when it lies inside
        // it, for example com.example/.MainActivity.
        notification.putExtra("com.htc.launcher.extra.COMPONENT", launchComponent.flattenToShortString());
        notification.putExtra("com.htc.launcher.extra.COUNT", count);

        Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcut.putExtra("packagename", launchComponent.getPackageName());
        shortcut.putExtra("count", count);
        return new Intent[]{notification, shortcut};
    }
}
