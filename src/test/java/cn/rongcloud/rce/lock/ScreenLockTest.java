/*
 * Exercises the lock screens on a logged-in session. foreground rewrites the process list the
 * ActivityManager reports, and away uses it to send a screen to the background for a number of
 * minutes by advancing the main looper's clock, then returns the activity started on return (null
 * if none). draw pushes cells straight into the lock activity's private patternListener instead of
 * touching the view. The tests cover the password path on the lock, the error count after a fresh
 * login, and locking by time with pattern and fingerprint.
 */
package cn.rongcloud.rce.lock;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.SoftAndroidKeyStore;
import com.calsalia.ecloud.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.ActivityLifecycleManager;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.fingerprint.FingerPrintAuthenticationActivity;
import cn.rongcloud.rce.fingerprint.FingerPrintUtil;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.RceLibMisc;
import cn.rongcloud.rce.im.CustomPortraitGenerator;
import cn.rongcloud.rce.lock.activity.PatternLockLoginActivity;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.lock.widget.LockPatternView;
import cn.rongcloud.rce.ui.me.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The screen lock: after five minutes in the background the app asks for the pattern (or the finger) again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ScreenLockTest extends WithTasks {

    /**
     * The logout passes no callback, and the idle runs the work it queued on the main thread
     * before the next test.
     */
    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Replaces the reported processes with one entry for this package, either foreground or
     * cached, so whatever reads the running processes sees the app in front or not.
     */
    private static void foreground(boolean yes) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app.getPackageName();
        p.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** The app goes to the background for the minutes and comes back to the screen; gives the screen it starts then. */
    private static Intent away(ActivityController<?> screen, int minutes) throws Exception {
        // The process is marked as background before the screen stops and as foreground before it
        // restarts, so the reported state matches each lifecycle step.
        foreground(false);
        screen.pause().stop();
        // Advancing the main looper by the given minutes runs everything due in that span; this is
        // how the time away passes.
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        foreground(true);
        screen.restart().resume();
        // A real pause followed by another idle lets the work started on resume finish before the
        // next started activity is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void draw(PatternLockLoginActivity lock, int... indexes) {
        LockPatternView view = lock.findViewById(R.id.lockPatternView);
        LockPatternView.Cell[] cells = new LockPatternView.Cell[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            // index / 3 and index % 3 give row and column; for example, 5 becomes (1,2).
            cells[i] = new LockPatternView.Cell(indexes[i] / 3, indexes[i] % 3);
        }
        ((LockPatternView.OnPatternListener) org.robolectric.util.ReflectionHelpers.getField(lock, "patternListener"))
                .onPatternComplete(Arrays.asList(cells));
    }

    @Test
    public void passwordLoginOnTheLockEndsTheSession() throws Exception {
        login("zhangsan", "zs123456");
        // The portrait generator and LockManager are set up before the lock activity is created,
        // as in each test here.
        RceLibMisc.setCustomPortraitGenerator(new CustomPortraitGenerator());
        LockManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Forced to LOCKED, so the check below shows it was the new login that cleared it.
        LockManager.getInstance().setLockState(LockManager.LOCKED);
        PatternLockLoginActivity lock = Robolectric.setupActivity(PatternLockLoginActivity.class);
        lock.findViewById(R.id.changeLoginMode).performClick();
        ShadowLooper.idleMainLooper();
        // Switching to password login on the lock ends the current session with a TOKEN_INVALID
        // relogin.
        assertTrue(events.contains("relogin:TOKEN_INVALID"));
        // A new login opens the app: the lock is off.
        assertEquals(LockManager.UNLOCKED, LockManager.getInstance().getLockState());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theAppsLoginAfterTheLockStartsItsCountAfresh() throws Exception {
        login("zhangsan", "zs123456");
        RceLibMisc.setCustomPortraitGenerator(new CustomPortraitGenerator());
        LockManager.getInstance().init(RuntimeEnvironment.getApplication());
        PatternLockLoginActivity lock = Robolectric.setupActivity(PatternLockLoginActivity.class);
        // Two wrong attempts; in the third test the second wrong attempt already shows a
        // countdown.
        draw(lock, 3, 4, 5, 8);
        draw(lock, 3, 4, 5, 8);
        lock.findViewById(R.id.changeLoginMode).performClick();
        // The switch-account screen's login.
        final int before = events.size();
        // This login goes through LoginManager rather than AuthTask, and the wait reads only the
        // observer entries added after it.
        LoginManager.instance().login("zhangsan", "zs123456");
        waitUntil(() -> events.subList(before, events.size()).contains("login"));
        PatternLockLoginActivity again = Robolectric.setupActivity(PatternLockLoginActivity.class);
        draw(again, 3, 4, 5, 8);
        // One more wrong attempt shows only the plain "incorrect" text, not the countdown that a
        // third wrong attempt in a row would give, so the count started over.
        assertEquals(again.getString(R.string.pattern_password_incorrect), ((TextView) again.findViewById(R.id.messageTv)).getText().toString());
    }

    @Test
    public void backgroundLocksThePatternUnlocksAndWrongOnesCountDown() throws Exception {
        login("zhangsan", "zs123456");
        Application app = RuntimeEnvironment.getApplication();
        // An earlier test's application may hold the lifecycle callbacks: they go on this one.
        org.robolectric.util.ReflectionHelpers.setField(ActivityLifecycleManager.getInstance(), "initialized", false);
        ActivityLifecycleManager.getInstance().init(app);
        RceLibMisc.setCustomPortraitGenerator(new CustomPortraitGenerator());
        LockManager.getInstance().init(app);
        // The stored cells have indexes 0, 1, 2 and 5, the pattern drawn later to unlock.
        PatternLockManager.setPattern(app, Arrays.asList(new LockPatternView.Cell(0, 0), new LockPatternView.Cell(0, 1),
                new LockPatternView.Cell(0, 2), new LockPatternView.Cell(1, 2)));
        PatternLockManager.setIsEnabled(app, true);
        LockManager.getInstance().setLockState(LockManager.UNLOCKED);
        LockManager.getInstance().setScreenLockEnabled(true);
        // The settings screen plays the app's visible screen that goes away and comes back.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();

        // Two minutes is under the five-minute limit, so nothing starts; six minutes starts the
        // pattern lock.
        assertNull("two minutes away: no lock", away(settings, 2));
        Intent locked = away(settings, 6);
        assertEquals(PatternLockLoginActivity.class.getName(), locked.getComponent().getClassName());

        ActivityController<PatternLockLoginActivity> lock = Robolectric.buildActivity(PatternLockLoginActivity.class, locked).setup();
        // The first wrong attempt shows the plain "incorrect" text.
        draw(lock.get(), 3, 4, 5, 8);
        assertEquals(lock.get().getString(R.string.pattern_password_incorrect), ((TextView) lock.get().findViewById(R.id.messageTv)).getText().toString());
        draw(lock.get(), 3, 4, 5, 8);
        // The second wrong attempt changes the message to one containing 3.
        assertTrue(((TextView) lock.get().findViewById(R.id.messageTv)).getText().toString().contains("3"));
        draw(lock.get(), 0, 1, 2, 5);
        // The right pattern finishes the lock, unlocks, and resets the error count to 0.
        assertTrue(lock.get().isFinishing());
        assertEquals(LockManager.UNLOCKED, LockManager.getInstance().getLockState());
        assertEquals(0, PatternLockManager.getErrorCount(app));

        // The finger takes the pattern's place once it is turned on.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // The shadow reports a sensor with one enrolled finger, so both checks below pass before
        // the finger is turned on.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SoftAndroidKeyStore.install();
        assertTrue(FingerPrintUtil.checkIfSupportFingerPrint(app) && FingerPrintUtil.hasFingerPrint(app));
        FingerPrintUtil.setFingerPrintEnabled(app, true);
        Intent finger = away(settings, 6);
        // With the finger on, coming back starts the fingerprint screen instead of the pattern,
        // though the pattern is still enabled.
        assertEquals(FingerPrintAuthenticationActivity.class.getName(), finger.getComponent().getClassName());
        FingerPrintAuthenticationActivity touch = Robolectric.buildActivity(FingerPrintAuthenticationActivity.class, finger).setup().get();
        // A successful read finishes that screen and unlocks.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(touch.isFinishing());
        assertEquals(LockManager.UNLOCKED, LockManager.getInstance().getLockState());

        // Lock off: no lock screen after being away.
        FingerPrintUtil.setFingerPrintEnabled(app, false);
        LockManager.getInstance().setScreenLockEnabled(false);
        assertNull(away(settings, 6));
        assertFalse(LockManager.getInstance().checkIfScreenLockEnabled());
    }
}
