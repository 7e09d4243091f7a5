package cn.rongcloud.rce.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.rong.common.RLog;

/**
 * Function  : 管理badge提醒
 */

public class BadgeHandler implements IBadgeHandler {
    /**
     * Holds the manufacturer-specific delegate chosen in init; it stays null on any other device.
     */
    private static final String TAG  = BadgeHandler.class.getSimpleName();
    private static       IBadgeHandler badgeHandler;
    private static       SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static final String TOTAL_UNREAD_COUNT = "total_unread_count";
    public static final String UNREAD_COUNT = "unread_count";

    private BadgeHandler() {

    }

    public static BadgeHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static BadgeHandler INSTANCE = new BadgeHandler();
    }

    /**
     * Must run before any update; until then both update methods do nothing. The preferences file
     * is named by TOTAL_UNREAD_COUNT, while the count itself is stored under UNREAD_COUNT.
     */
    public static void init(Context context) {
        sp = context.getSharedPreferences(TOTAL_UNREAD_COUNT, Context.MODE_PRIVATE);
        editor = sp.edit();
        RLog.d(TAG, "Build.MANUFACTURER: " + Build.MANUFACTURER);
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            badgeHandler = new HuaweiBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            badgeHandler = new VivoBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            badgeHandler = new SamsungBadgeHandler(context);
        } else if(Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
            badgeHandler = new HtcBadgeHandler(context);
        }
    }

    @Override
    public void updateBadgeCount(int count) {
        // Without a delegate the count is still stored, so later increments start from it.
        if (badgeHandler != null) {
            RLog.d(TAG, "updateBadgeCount " + count);
            badgeHandler.updateBadgeCount(count);
        }
        if (editor != null) {
            editor.putInt(UNREAD_COUNT, count);
            editor.commit();
        }

    }

    /**
     * 已保存的未读数加1，并更新badge
     */
    public void updatePushMessageCount() {
        // Increments the stored value, e.g. a stored 3 becomes 4, which is then both saved and
        // sent to the badge.
        if (editor != null) {
            int unreadCount = sp.getInt(UNREAD_COUNT, 0) + 1;
            editor.putInt(UNREAD_COUNT, unreadCount);
            editor.commit();
            updateBadgeCount(unreadCount);
        }
    }
}
