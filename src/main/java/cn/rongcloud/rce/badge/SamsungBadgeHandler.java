package cn.rongcloud.rce.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Samsung TouchWiz launcher: the BADGE_COUNT_UPDATE broadcast with the package, the launcher
 * activity's class and the count.
 */
public class SamsungBadgeHandler extends BroadcastBadgeHandler {
    SamsungBadgeHandler(Context context) {
        super(context);
    }

    @Override
    Intent[] badgeIntents(ComponentName launchComponent, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launchComponent.getPackageName());
        intent.putExtra("badge_count_class_name", launchComponent.getClassName());
        return new Intent[]{intent};
    }
}
