/*
 * Tests the app's login flows under Robolectric against the test server. Most tests first run
 * syncConfiguration so the IM module's configuration is cached, and the @Before points ARouter's
 * stored context at this test's application. started polls the activity and the application for
 * the next started intent that names a component. Events collects the types of EventCommon posts
 * while it is registered, so a test can wait for event_login_success. The flows covered are
 * password login and its refusals, device binding with a texted code, logout and switch account,
 * the home connection banner, the test login screen, the IM module's login and first password
 * change, a desktop QR confirm and token refresh.
 */
package com.calsalia.ecloud.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.LoginStatus;

import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import cn.rongcloud.rce.ui.login.FirstLoginResetPwdActivity;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.login.LoadingDataActivity;
import cn.rongcloud.rce.ui.login.LoginToComputerActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.ecloud.login.mvp.ui.DeviceBindingActivity;
import com.calsalia.ecloud.login.mvp.ui.LoginActivity;
import com.calsalia.ecloud.login.mvp.ui.SwitchAccountActivity;
import com.calsalia.ecloud.rongcloud.ui.activity.TestLoginActivity;
import com.calsalia.ecloud.rongcloud.ui.activity.TestMainActivity;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.edittext.CustomInputEdittext;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's login against the stand-in account service: password login with its refusals, device binding,
 * switch account, logout, the home screen's connection banner and the test login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithStandInServer {

    /** The event types posted while it is registered. */
    public static class Events {
        /**
         * Appended in arrival order; tests check contains and clear the list between phases, so
         * repeats do no harm.
         */
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void on(EventCommon event) {
            types.add(event.getType());
        }
    }

    /** The start syncs the IM module's configuration (server addresses) before any login, as WelcomeActivity does. */
    private static void syncConfiguration() throws Exception {
        // Starts the sync; the wait below holds until the configuration cache is stored.
        IMOptionUtil.initRConfig(RuntimeEnvironment.getApplication());
        waitUntil(() -> FeatureConfigManager.getInstance().isExistCache());
    }

    /** ARouter keeps the application it was first set up with; each test's screens start from this test's. */
    @Before
    public void routeFromThisApplication() {
        // _ARouter's static mContext is not public, hence reflection; without this, screens would
        // be started from the application of whichever test set up ARouter first.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(LoginTest.class.getClassLoader(),
                "com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication());
    }

    /** The next screen started by the activity or the application; permission requests are passed over. */
    static Intent started(final Activity from) throws Exception {
        // A one-element array so the polling lambda can hand the intent out.
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            // The activity is checked before the application; a null from is skipped, so a null
            // activity searches only the application.
            for (Object source : new Object[]{from, RuntimeEnvironment.getApplication()}) {
                Intent intent = source instanceof Activity ? Shadows.shadowOf((Activity) source).getNextStartedActivity()
                        : source != null ? Shadows.shadowOf((Application) source).getNextStartedActivity() : null;
                // Intents with no component, such as permission requests, are taken off the queue
                // and skipped, and polling goes on.
                if (intent != null && intent.getComponent() != null) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private static boolean toast(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison is false instead of
        // throwing.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The id must name a CustomInputEdittext, or the cast throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((CustomInputEdittext) screen.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginRefusesAnEmptyFieldShowsTheServersMessageThenOpensHome() throws Exception {
        syncConfiguration();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account_input, "zhangsan");
        login.findViewById(R.id.iv_login).performClick();
        // With no password typed, no progress dialog opens, so the refusal happens before any
        // request.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.et_password_input, "wrong123");
        login.findViewById(R.id.iv_login).performClick();
        // Waits for the server's refusal to show as a toast and for the dialog to close; the
        // stored token stays empty.
        waitUntil(() -> toast("账号或密码错误") && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(UserInfoManager.getTokenBean().getToken().isEmpty());

        type(login, R.id.et_password_input, "zs123456");
        login.findViewById(R.id.iv_login).performClick();
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        TokenBean token = UserInfoManager.getTokenBean();
        assertEquals("zhangsan", token.getLxAccount());
        assertFalse(token.getToken().isEmpty() || token.getRefreshToken().isEmpty());
        // The cache is filled after home has been started, so it is awaited rather than read at
        // once.
        waitUntil(() -> CacheTask.getInstance().isCacheValid());
        assertEquals("zhangsan", CacheTask.getInstance().getAccount());
    }

    @Test
    public void aNewDeviceIsBoundWithTheTextedCodeBeforeTheLoginFinishes() throws Exception {
        syncConfiguration();
        Events events = new Events();
        EventBusUtils.register(events);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account_input, "sunqi");
        type(login, R.id.et_password_input, "sq123456");
        login.findViewById(R.id.iv_login).performClick();
        Intent binding = started(login);
        assertEquals(DeviceBindingActivity.class.getName(), binding.getComponent().getClassName());
        // The scheme carries the masked phone number and the account; authorId varies, so only the
        // prefix is checked.
        assertTrue(binding.getStringExtra("scheme").startsWith("lflx://binding?phoneNum=138****0006&lxAccount=sunqi&authorId="));

        DeviceBindingActivity screen = Robolectric.buildActivity(DeviceBindingActivity.class, binding).setup().get();
        assertEquals("138****0006", ((TextView) screen.findViewById(R.id.tv_device_binding_phone)).getText().toString());
        screen.findViewById(R.id.tv_device_binding_submit).performClick();
        // An empty code is refused with a toast before any request.
        assertTrue(toast("请输入验证码"));
        screen.findViewById(R.id.tv_device_binding_send_code).performClick();
        // The hint shows once the send-code request has succeeded.
        waitUntil(() -> screen.findViewById(R.id.rl_device_binding_hint).getVisibility() == View.VISIBLE);
        // The real code is read from the server's SMS record under the unmasked number.
        String code = server.data.getAsJsonObject("sms").getAsJsonObject("13800000006").get("code").getAsString();
        EditText input = screen.findViewById(R.id.et_device_binding_code);
        // Chooses a code that surely differs from the real one, so the wrong-code path is reached.
        input.setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.tv_device_binding_submit).performClick();
        waitUntil(() -> toast("验证码错误"));
        input.setText(code);
        screen.findViewById(R.id.tv_device_binding_submit).performClick();
        // The login completes only after binding: the binding screen finishes and login success is
        // posted.
        waitUntil(() -> screen.isFinishing() && events.types.contains("event_login_success"));
        assertEquals("sunqi", UserInfoManager.getTokenBean().getLxAccount());

        // The device is bound now: the next login goes straight through.
        events.types.clear();
        // The fields still hold sunqi's credentials, so this click logs the same account in again.
        login.findViewById(R.id.iv_login).performClick();
        waitUntil(() -> events.types.contains("event_login_success"));
        EventBusUtils.unregister(events);
    }

    @Test
    public void logoutClearsTheSessionAndSwitchAccountLogsTheSameAccountInAgain() throws Exception {
        syncConfiguration();
        Events events = new Events();
        EventBusUtils.register(events);
        LoginManager.instance().login("zhangsan", "zs123456");
        waitUntil(() -> events.types.contains("event_login_success") && CacheTask.getInstance().isCacheValid());
        EventBusUtils.unregister(events);

        // logout starts the next screen from the application, which is why started is given null
        // below.
        LoginManager.instance().logout();
        Intent next = started(null);
        assertEquals(SwitchAccountActivity.class.getName(), next.getComponent().getClassName());
        // The switch screen is started with CLEAR_TASK, so earlier screens are gone.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(UserInfoManager.isNull(UserInfoManager.getTokenBean()));
        // The token bean counts as null yet keeps the account, which the switch screen greets
        // below.
        assertEquals("zhangsan", UserInfoManager.getTokenBean().getLxAccount());
        assertFalse(CacheTask.getInstance().isCacheValid());

        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class, next).setup().get();
        assertEquals("Hi! zhangsan", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        screen.findViewById(R.id.iv_login).performClick();
        // An empty password is refused before any progress dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        type(screen, R.id.et_password_input, "zs123456");
        screen.findViewById(R.id.iv_login).performClick();
        assertEquals(HomeActivity.class.getName(), started(screen).getComponent().getClassName());

        screen.findViewById(R.id.tv_switch_account).performClick();
        // Switching account leads back to the full login screen.
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheReconnectBannerWhenTheImLoginFails() throws Exception {
        syncConfiguration();
        // No login has happened, so home starts with the banner hidden.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View banner = controller.get().findViewById(R.id.im_connection_error_view);
        assertEquals(View.GONE, banner.getVisibility());
        // No session is kept, so taking it up again fails.
        AuthTask.getInstance().loginWithCache();
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The failure is also kept in shared preferences under onLoginFailure.
        assertTrue(SPUtil.getInstance("sp_name_long_for").getBoolean("onLoginFailure", false));
        controller.destroy();
    }

    @Test
    public void testLoginNeedsTheSyncedConfigurationThenOpensTestMain() throws Exception {
        // Clearing configInfo makes the screen behave as if no configuration had ever been synced.
        ReflectionHelpers.setField(FeatureConfigManager.getInstance(), "configInfo", null);
        TestLoginActivity screen = Robolectric.buildActivity(TestLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText("wangwu");
        ((EditText) screen.findViewById(R.id.editText2)).setText("ww123456");
        screen.findViewById(R.id.button2).performClick();
        // Login with no configuration is refused; button3 then syncs, and the second login attempt
        // goes through.
        assertTrue(toast("未初始化或服务未配置成功"));
        screen.findViewById(R.id.button3).performClick();
        waitUntil(() -> toast("同步服务配置成功"));
        screen.findViewById(R.id.button2).performClick();
        assertEquals(TestMainActivity.class.getName(), started(screen).getComponent().getClassName());
        // The test login screen finishes itself once it has started TestMainActivity.
        assertTrue(screen.isFinishing());
    }

    /** A cached login whose password must still be changed (pwd_security 0) does not take the start to home. */
    @Test
    public void aPasswordStillToBeChangedKeepsTheCachedLoginFromHome() throws Exception {
        syncConfiguration();
        AuthTask.getInstance().login("zhaoliu", "zl123456", LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> CacheTask.getInstance().isCacheValid());
        assertEquals(0, CacheTask.getInstance().getPwdSecurity());
        // The same call syncConfiguration makes returns false once this account's login is cached.
        assertFalse(IMOptionUtil.initRConfig(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theImModulesLoginLoadsTheDataThenAFirstLoginChangesItsPassword() throws Exception {
        syncConfiguration();
        cn.rongcloud.rce.ui.login.LoginActivity login = Robolectric.buildActivity(cn.rongcloud.rce.ui.login.LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhaoliu");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText("zl123456");
        login.findViewById(R.id.loginButton).performClick();
        // Two screens start in turn: the loading screen first, then the password change for a
        // first login.
        assertEquals(LoadingDataActivity.class.getName(), started(login).getComponent().getClassName());
        Intent reset = started(login);
        assertEquals(FirstLoginResetPwdActivity.class.getName(), reset.getComponent().getClassName());

        FirstLoginResetPwdActivity screen = Robolectric.buildActivity(FirstLoginResetPwdActivity.class, reset).setup().get();
        ((ClearWriteEditText) screen.findViewById(R.id.rce_login_reset_pwd)).setText("newpass1");
        ((ClearWriteEditText) screen.findViewById(R.id.rce_login_reset_confirm_pwd)).setText("newpass2");
        screen.findViewById(R.id.rce_login_reset_pwd_ok).performClick();
        // Passwords that differ are refused with a toast before any request is made.
        assertTrue(toast(screen.getString(R.string.rce_change_password_not_equal)));
        ((ClearWriteEditText) screen.findViewById(R.id.rce_login_reset_confirm_pwd)).setText("newpass1");
        screen.findViewById(R.id.rce_login_reset_pwd_ok).performClick();
        // A successful change asks the user to log in again.
        waitUntil(() -> toast(screen.getString(R.string.rce_change_password_relogin)));
    }

    @Test
    public void theImModulesLoginOpensItsHomeOnceConnected() throws Exception {
        syncConfiguration();
        cn.rongcloud.rce.ui.login.LoginActivity login = Robolectric.buildActivity(cn.rongcloud.rce.ui.login.LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText("zs123456");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(LoadingDataActivity.class.getName(), started(login).getComponent().getClassName());
        // The IM module's main screen follows the loading screen, and the login screen finishes.
        assertEquals(cn.rongcloud.rce.ui.MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aScannedDesktopCodeIsConfirmedOnce() throws Exception {
        syncConfiguration();
        AuthTask.getInstance().login("zhangsan", "zs123456", LoginStatus.LOGIN_STATUS.online);
        // The confirm asks the IM connection first: the login's connect has to be through
        waitUntil(() -> CacheTask.getInstance().isCacheValid() && RongIM.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // The extras stand for a scanned desktop code: its platform and its login token.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), LoginToComputerActivity.class)
                .putExtra("login_platform", "windows").putExtra("login_token", "desk-7f3a");
        LoginToComputerActivity first = Robolectric.buildActivity(LoginToComputerActivity.class, scanned).setup().get();
        first.findViewById(R.id.qr_login_btn).performClick();
        // The first confirm of this token succeeds and closes the screen.
        waitUntil(first::isFinishing);
        LoginToComputerActivity again = Robolectric.buildActivity(LoginToComputerActivity.class, scanned).setup().get();
        again.findViewById(R.id.qr_login_btn).performClick();
        // A second confirm with the same token ends in a toast, and the screen stays open.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(again.isFinishing());
    }

    @Test
    public void anExpiredTokenIsSwappedForANewOneWithTheRefreshToken() throws Exception {
        syncConfiguration();
        Events events = new Events();
        EventBusUtils.register(events);
        LoginManager.instance().login("zhangsan", "zs123456");
        waitUntil(() -> events.types.contains("event_login_success"));
        EventBusUtils.unregister(events);
        String expired = UserInfoManager.getTokenBean().getToken();
        // The server now treats the current token as expired, so the next authenticated request
        // has to go through the refresh token.
        server.expireAt(expired, 0);
        // Issues an authenticated request that meets the expired token.
        UserInfoManager.updateUserInfo("zhangsan");
        waitUntil(() -> !UserInfoManager.getTokenBean().getToken().equals(expired));
        // The new token still maps to zhangsan's id, s002.
        assertEquals("s002", server.userOf(UserInfoManager.getTokenBean().getToken()));
    }
}
