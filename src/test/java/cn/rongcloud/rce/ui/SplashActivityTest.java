package cn.rongcloud.rce.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;

import com.calsalia.basiclib.base.BaseApplication;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.reference.ReferenceMessage;
import cn.rongcloud.rce.ui.login.LoginActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import standin.server.StandInServer;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM module's splash: the feature configuration from the cache or the server, the overlay question, the error toast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SplashActivityTest extends WithStandInServer {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WithTasks.initTaskManager();
        RongIM.init(app);
        // The configuration is kept in memory too; another test's may still be there.
        ReflectionHelpers.setField(FeatureConfigManager.getInstance(), "configInfo", null);
    }

    @Test
    public void withoutCacheFetchesTheConfigurationThenAsksForTheOverlayOnce() throws Exception {
        // Nothing is cached yet, so the splash shows its loading dialog while it fetches.
        assertFalse(FeatureConfigManager.getInstance().isExistCache());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Waiting for an AlertDialog means waiting for the overlay question, which appears after
        // the configuration has been fetched and cached.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(FeatureConfigManager.getInstance().isExistCache());
        // The providers of the app's messages are registered once the configuration is there.
        assertEquals("ReferenceMessageItemProvider",
                RongContext.getInstance().getMessageTemplate(ReferenceMessage.class).getClass().getSimpleName());
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(controller.get().isFinishing());
        // Answering no finishes the splash and stores the app's version code, which the second
        // launch below then finds.
        overlay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        assertEquals(Utils.getVersionCode(app), CacheTask.getInstance().getVersionCode());
        controller.destroy();

        // The same version with the configuration cached: no loading, no question, closes at once.
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        controller.destroy();
    }

    @Test
    public void opensTheLoginScreenAndWithACachedLoginTheHome() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no one logged in, the splash starts the login screen once the question is answered.
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        AuthTask.getInstance().login("zhangsan", "zs123456", LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> CacheTask.getInstance().isCacheValid());
        // Once login has filled the cache, a fresh splash goes straight to the home screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverUnreachableShowsTheNetworkErrorAndCloses() throws Exception {
        // With the server stopped, the configuration fetch fails.
        server.stop();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> controller.get().isFinishing());
        // The failure shows the network error toast, dismisses the loading dialog and caches
        // nothing.
        assertEquals(app.getString(R.string.rce_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        assertFalse(FeatureConfigManager.getInstance().isExistCache());
        controller.destroy();
        // The field gets a newly started server, so it holds a running one again when the test
        // ends.
        server = StandInServer.start();
    }
}
