/*
 * Keeps one app-wide screen lock and stores its state in SharedPreferences named per user, with
 * the CacheTask user id in the file name. That state is an enabled flag, a LOCKED/UNLOCKED value,
 * a came-from-background flag and the background start time. While the lock is enabled, stop,
 * pause and resume callbacks registered with ActivityLifecycleManager drive the logic. A stop that
 * sends the app to the background records the time. The next resume sets LOCKED when more than
 * LOCK_TIME has passed, and if the activity qualifies, lock() opens the fingerprint or pattern
 * screen. init must run before any other call, since every preference access uses mContext.
 */
package cn.rongcloud.rce.lock.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.annotation.IntDef;

import cn.rongcloud.rce.ActivityLifecycleManager;
import cn.rongcloud.rce.fingerprint.FingerPrintAuthenticationActivity;
import cn.rongcloud.rce.fingerprint.FingerPrintUtil;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lock.activity.PatternLockLoginActivity;

import io.rong.common.SystemUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class LockManager {

    public static final int LOCKED = 0;
    public static final int UNLOCKED = 1;

    private static final String ENABLE_SCREEN_LOCK = "enableScreenLock";
    private static final String IS_APP_START_FROM_BACKGROUND = "isAppStartFromBackground";
    private static final String BACKGROUND_TIME_BEGIN = "backgroundTime";
    //上锁倒计时
    private static final long LOCK_TIME = 5 * 60 * 1000;
    private static final String SP_LOCK_INFO = "lock_info";
    private static final String CALLKIT_PACKNAME = "io.rong.callkit";
    private static final String LOCK_STATE = "lockState";

    /**
     * Eagerly created single instance; all state lives in preferences, not in fields, apart from
     * mContext.
     */
    private static final LockManager sInstance = new LockManager();

    private Context mContext;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return sInstance;
    }


    /**
     * When the lock was enabled in an earlier session, callbacks are registered and the state
     * starts as LOCKED, so the first resume of an activity that qualifies shows the lock screen.
     */
    public void init(Context context) {
        this.mContext = context;
        if (checkIfScreenLockEnabled()) {
            registerActivityLifecycle();
            setLockState(LockManager.LOCKED);
        }
    }

    public void setScreenLockEnabled(boolean enabled) {
        // commit writes synchronously, so the flag is stored before the callbacks change.
        getSharedPreferences().edit().putBoolean(ENABLE_SCREEN_LOCK, enabled).commit();
        if (enabled) {
            registerActivityLifecycle();
        } else {
            unRegisterActivityLifecycle();
        }
    }

    public boolean checkIfScreenLockEnabled() {
        return getSharedPreferences().getBoolean(ENABLE_SCREEN_LOCK, false);
    }

    public int getLockState() {
        // UNLOCKED is returned when no state has been written for this user.
        return getSharedPreferences().getInt(LOCK_STATE, LockManager.UNLOCKED);
    }

    public void setLockState(int state) {
        getSharedPreferences().edit().putInt(LOCK_STATE, state).commit();
    }

    /**
     * Source-only IntDef for values passed to setLockState and returned by getLockState.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @IntDef({LockManager.LOCKED, LockManager.UNLOCKED})
    public @interface LockState {

    }

    /**
     * Sets LOCKED, finishes any open fingerprint or pattern lock screen so only the newly started
     * one remains, then prefers fingerprint over pattern. When neither is enabled, the whole
     * screen lock is turned off and its callbacks are unregistered instead of starting anything.
     */
    public void lock(boolean isStartFromBackground) {
        setLockState(LockManager.LOCKED);
        FingerPrintAuthenticationActivity fingerPrintActivity = ActivityLifecycleManager.getInstance().getActivity(FingerPrintAuthenticationActivity.class);
        if (fingerPrintActivity != null) {
            fingerPrintActivity.finish();
        }
        PatternLockLoginActivity patternActivity = ActivityLifecycleManager.getInstance().getActivity(PatternLockLoginActivity.class);
        if (patternActivity != null) {
            patternActivity.finish();
        }
        Intent intent = new Intent();
        if (FingerPrintUtil.getFingerPrintEnabled(mContext)) {
            intent.setClass(mContext, FingerPrintAuthenticationActivity.class);
        } else if (PatternLockManager.isEnabled(mContext)) {
            intent.setClass(mContext, PatternLockLoginActivity.class);
        } else {
            setScreenLockEnabled(false);
            return;
        }
        // NEW_TASK is added because mContext may not be an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isStartFromBackground", isStartFromBackground);
        mContext.startActivity(intent);
    }

    private void registerActivityLifecycle() {
        ActivityLifecycleManager.getInstance().registerActivityStoppedCallback(mActivityStopCallback);
        ActivityLifecycleManager.getInstance().registerActivityResumeCallback(mActivityResumeCallback);
        ActivityLifecycleManager.getInstance().registerActivityPauseCallback(mActivityPauseCallback);
    }

    private void unRegisterActivityLifecycle() {
        ActivityLifecycleManager.getInstance().unRegisterActivityStoppedCallback(mActivityStopCallback);
        ActivityLifecycleManager.getInstance().unRegisterActivityResumeCallback(mActivityResumeCallback);
        ActivityLifecycleManager.getInstance().unRegisterActivityPauseCallback(mActivityPauseCallback);
    }

    /**
     * The first resume after the app went to the background clears the flag and applies the
     * timeout. The lock decision then waits for the cache check, which runs asynchronously.
     */
    private ActivityLifecycleManager.IActivityResumeCallback mActivityResumeCallback = new ActivityLifecycleManager.IActivityResumeCallback() {
        @Override
        public void onActivityResume(Activity activity) {
            if (isAppStartFromBackground()) {
                setAppStartFromBackground(false);
                if (isTimeOut()) { // 超时
                    setLockState(LockManager.LOCKED);
                }
            }
            // 处于锁定状态且当前页面需要上锁时显示锁屏页
            LockManager.this.checkIfActivityShouldLock(activity, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean should) {
                    // Both conditions are needed: a LOCKED state on a lock screen, on a call
                    // activity, or while the cache is invalid does not start lock().
                    boolean canLock = LockManager.this.getLockState() == LockManager.LOCKED && should;
                    if (canLock) {
                        LockManager.this.lock(true);
                    }
                }

            });
        }
    };

    private ActivityLifecycleManager.IActivityPauseCallback mActivityPauseCallback = new ActivityLifecycleManager.IActivityPauseCallback() {
        @Override
        public void onActivityPause(Activity activity) {
            // Clears the came-from-background flag, so the timeout in the resume callback is
            // applied only when no pause has run since the background stop.
            setAppStartFromBackground(false);
        }
    };

    private ActivityLifecycleManager.IActivityStoppedCallback mActivityStopCallback = new ActivityLifecycleManager.IActivityStoppedCallback() {
        @Override
        public void onActivityStopped(Activity activity) {
            // Only stops that leave the whole app in the background count; moving between the
            // app's own activities records nothing.
            if (SystemUtils.isInBackground(activity)) {
                setAppStartFromBackground(true);
                // 缓存进入后台时间
                if (isScreenLockActivity(activity)) {
                    LockManager.this.setLockState(LockManager.LOCKED);
                } else {
                    setBackgroundStartTime(SystemClock.elapsedRealtime());
                }
            }
        }
    };

    /**
     * Synchronous form of the rule in the callback version below, reading the cache validity
     * directly.
     */
    private boolean checkIfActivityShouldLock(Activity activity) {
        return !isScreenLockActivity(activity) && !isVoipActivity(activity) && CacheTask.getInstance().isCacheValid();
    }

    private void checkIfActivityShouldLock(final Activity activity, final SimpleResultCallback<Boolean> callback) {
        CacheTask.getInstance().isCacheValid(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean isCacheValid) {
                // A lock screen, a call activity or an invalid cache makes the result false.
                callback.onSuccess(!isScreenLockActivity(activity) && !isVoipActivity(activity) && isCacheValid);
            }
        });
    }

    private boolean isVoipActivity(Activity activity) {
        // Exact package-name match, so classes in subpackages of CALLKIT_PACKNAME do not count as
        // call activities.
        return activity.getClass().getPackage().getName().equals(CALLKIT_PACKNAME);
    }

    private boolean isScreenLockActivity(Activity activity) {
        // Exact class equality; subclasses of the two lock screens are not treated as lock
        // screens.
        return activity.getClass() == FingerPrintAuthenticationActivity.class
                || activity.getClass() == PatternLockLoginActivity.class;
    }

    private boolean isAppStartFromBackground() {
        return getSharedPreferences().getBoolean(IS_APP_START_FROM_BACKGROUND, false);
    }

    private void setAppStartFromBackground(boolean isStartFromBackground) {
        getSharedPreferences().edit().putBoolean(IS_APP_START_FROM_BACKGROUND, isStartFromBackground).commit();
    }

    /**
     * For example, begin 1,000,000 and now 1,400,000 gives 400,000 ms, which is more than
     * LOCK_TIME (300,000), so the result is true. A gap of exactly 300,000 is not a timeout,
     * because the test is strict.
     */
    private boolean isTimeOut() {
        long beginTime = getBackgroundStartTime();
        long endTime = SystemClock.elapsedRealtime();
        //未记录进入后台时间时不视为超时
        return beginTime != 0 && endTime - beginTime > LOCK_TIME;
    }

    private void setBackgroundStartTime(long time) {
        // Uses apply, unlike the other setters here, which use commit.
        getSharedPreferences().edit().putLong(BACKGROUND_TIME_BEGIN, time).apply();
    }

    private long getBackgroundStartTime() {
        return getSharedPreferences().getLong(BACKGROUND_TIME_BEGIN, 0L);
    }

    private SharedPreferences getSharedPreferences() {
        // The file name combines the lock_info prefix and the user id, so each user keeps separate
        // lock state.
        return mContext.getSharedPreferences(LockManager.SP_LOCK_INFO + CacheTask.getInstance().getUserId(), Context.MODE_PRIVATE);
    }
}
