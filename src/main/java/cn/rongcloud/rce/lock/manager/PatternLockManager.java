/*
 * Static helpers that store pattern-lock data in SharedPreferences named per account. Only a SHA-1
 * string of the pattern from PatternUtil is kept, together with an enabled flag and an attempt
 * throttle. The throttle is an allowed flag, the time the ban started and an error count. Callers
 * store the count with setErrorCount and ban attempts with setIsAllowed(false). isAllowed lifts an
 * expired ban and resets the count. getErrorCount calls isAllowed first, so an expired ban resets
 * the count before it is read.
 */
package cn.rongcloud.rce.lock.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lock.util.PatternUtil;
import cn.rongcloud.rce.lock.widget.LockPatternView;

import java.util.List;

public class PatternLockManager {
    private static final String PREFERENCE_NAME = "patternLock";
    private static final String FORBID_TIME_BEGIN = "forbidTimeBegin";
    private static final String IS_ALLOWED = "isAllowed";
    private static final String ERROR_COUNT = "errorCount";
    /**
     * Ban length: 10,000 ms.
     */
    private static final long FORBID_TIME_DURATION = 10*1000;


    private static String getPreferenceName() {
        // Keyed by the CacheTask account, while LockManager keys its file by user id.
        return PREFERENCE_NAME + CacheTask.getInstance().getAccount();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }

    public static void setPattern(Context context, @NonNull List<LockPatternView.Cell> pattern) {
        // Stores the hash under a key equal to PREFERENCE_NAME; the cells themselves are not
        // saved.
        getSp(context).edit().putString(PREFERENCE_NAME, PatternUtil.patternToSha1String(pattern)).apply();
    }

    public static void clearPattern(Context context) {
        // Writing null through the SharedPreferences editor removes the key, so getPatternSha1
        // then returns null.
        getSp(context).edit().putString(PREFERENCE_NAME, null).apply();
    }

    private static String getPatternSha1(Context context) {
        return getSp(context).getString(PREFERENCE_NAME, null);
    }

    public static boolean isPatternCorrect(Context context, List<LockPatternView.Cell> pattern) {

        // Compares the hash of the drawn pattern with the stored hash, not the cells.
        return TextUtils.equals(PatternUtil.patternToSha1String(pattern), getPatternSha1(context));
    }

    public static boolean isEnabled(Context context) {
        return getSp(context).getBoolean("isEnabled", false);
    }

    public static void setIsEnabled(Context context, boolean isEnabled) {
        getSp(context).edit().putBoolean("isEnabled", isEnabled).apply();
    }

    /**
     * 是否可以验证手势, 被禁止后需要过一段时间才能尝试.
     */
    public static boolean isAllowed(Context context) {
        // Defaults to true when no ban was ever stored.
        boolean isAllowed = getSp(context).getBoolean(IS_ALLOWED, true);
        if (isAllowed) {
            return true;
        }

        long beginTime = getSp(context).getLong(FORBID_TIME_BEGIN, 0);
        // For example, a ban started at 1,000 and checked at 11,000 gives 10,000, which is at
        // least FORBID_TIME_DURATION, so the ban ends; checked at 8,000 it still holds.
        boolean timeEnough = System.currentTimeMillis() - beginTime >= FORBID_TIME_DURATION;
        if (!timeEnough) {
            return false;
        }
        // 冻结达到指定时间后要初始化允许状态和错误次数
        getSp(context).edit()
                .putBoolean(IS_ALLOWED, true)
                .putInt(ERROR_COUNT, 0)
                .apply();
        // Once the ban has ended, the allowed flag and the zeroed count are written and true is
        // returned.
        return true;
    }

    public static long getForbidTimeLeft(Context context) {
        // For example, a ban started at 1,000 and checked at 4,000 leaves 7,000 ms. After the ban
        // ends the result is negative.
        return FORBID_TIME_DURATION - (System.currentTimeMillis() - getSp(context).getLong(FORBID_TIME_BEGIN, 0));
    }

    /**
     * 设置是否可以验证手势, 并记录禁止开始时间.
     */
    public static void setIsAllowed(Context context, boolean value) {
        // The timestamp is written for true as well as false, so every call restarts the ban
        // clock.
        getSp(context).edit()
                .putBoolean(IS_ALLOWED, value)
                .putLong(FORBID_TIME_BEGIN, System.currentTimeMillis())
                .apply();
    }

    public static void setErrorCount(Context context, int count) {
        getSp(context).edit().putInt(ERROR_COUNT, count).apply();
    }

    public static int getErrorCount(Context context) {
        // Called only for its side effect: an expired ban resets the stored count to 0 before it
        // is read.
        PatternLockManager.isAllowed(context);
        return getSp(context).getInt(ERROR_COUNT, 0);
    }


}
