/*
 * Checks the launch flow under the manifest's application, with the server set up by
 * WithStandInServer. Each start test prepares state, such as the first-run key, a saved token or a
 * cached IM login, and then builds WelcomeActivity. next finds the screen it opens by idling the
 * main looper and polling both the activity's and the application's started intents. The splash
 * and home tests drive views directly and check what they open or display.
 */
package com.calsalia.ecloud;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.LoginStatus;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.ecloud.login.SplashActivity;
import com.calsalia.ecloud.login.WelcomeActivity;
import com.calsalia.ecloud.login.mvp.ui.LoginActivity;
import com.calsalia.ecloud.login.mvp.ui.SwitchAccountActivity;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.utils.EventBusUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start under the manifest's application: where WelcomeActivity leads on a first run, with the
 * first-run key, with an earlier account and with a cached login; the first-run pages leading to
 * the login screen; the home screen's tabs and unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithStandInServer {

    /**
     * Every test uses this one store name, so put and contains act on the same preferences.
     */
    private static SPUtil sp() {
        return SPUtil.getInstance("sp_name_long_for");
    }

    /** The activity the screen started, after the looper and the background threads had time. */
    private static String next(Activity from) throws InterruptedException {
        // Up to 100 rounds of idling plus a 50 ms sleep, about 5 seconds, give background work
        // time to finish. The result is null if nothing started in that time.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            if (next == null) {
                // Starts made through the application context, for example by ARouter, are
                // recorded on the application's shadow rather than the activity's.
                next = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
            }
            if (next != null) {
                // getNextStartedActivity removes the intent it returns, so a later call will not
                // see it again.
                return next.getComponent().getClassName();
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String welcome() throws InterruptedException {
        // setup runs create, start and resume, so whatever WelcomeActivity decides during those
        // steps has already been queued.
        return next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    @Test
    public void firstRunOpensTheFirstRunPages() throws Exception {
        // With empty preferences and no token, the first-run pages come first.
        assertEquals(SplashActivity.class.getName(), welcome());
    }

    @Test
    public void firstRunKeyWithoutLoginOpensLogin() throws Exception {
        sp().put(WelcomeActivity.KEY_FIRST_IN, "1");
        assertEquals(LoginActivity.class.getName(), welcome());
    }

    @Test
    public void earlierAccountOpensSwitchAccount() throws Exception {
        sp().put(WelcomeActivity.KEY_FIRST_IN, "1");
        // A saved account with empty tokens leads to account switching rather than home.
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"\",\"refreshToken\":\"\"}");
        assertEquals(SwitchAccountActivity.class.getName(), welcome());
    }

    @Test
    public void cachedLoginOpensHome() throws Exception {
        IMOptionUtil.initRConfig(BaseApplication.getInstance());
        AuthTask.getInstance().login("zhangsan", "zs123456", LoginStatus.LOGIN_STATUS.online);
        // Waits up to about 5 seconds for the login to leave a feature-config cache and a valid
        // cache. WelcomeActivity is built after that, or after the wait runs out.
        for (int i = 0; i < 100 && !(FeatureConfigManager.getInstance().isExistCache() && CacheTask.getInstance().isCacheValid()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        sp().put(WelcomeActivity.KEY_FIRST_IN, "1");
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"t\",\"refreshToken\":\"r\"}");
        assertEquals(HomeActivity.class.getName(), welcome());
    }

    @Test
    public void lastFirstRunPageAndButtonLeadToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.vp_splash);
        // Three pages, so index 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(LoginActivity.class.getName(), next(splash));
        // Reaching login through the pages stores the first-run key.
        assertTrue(sp().contains(WelcomeActivity.KEY_FIRST_IN));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A fresh splash screen's button leads to login without any paging.
        again.findViewById(R.id.view_pager_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(again));
    }

    @Test
    public void homeSwitchesTabsAndShowsTheUnreadCount() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View message = home.findViewById(R.id.ll_home_tab_message);
        View contact = home.findViewById(R.id.ll_home_tab_contact);
        assertTrue(message.isSelected());
        contact.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(contact.isSelected());
        assertFalse(message.isSelected());
        // Each tab is a fragment tagged home_tab_0 or home_tab_1, and switching tabs hides the
        // other fragment rather than removing it.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("home_tab_0").isHidden());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("home_tab_1").isHidden());

        TextView unread = home.findViewById(R.id.tv_home_message_unread);
        assertEquals(View.GONE, unread.getVisibility());
        EventCommon event = new EventCommon("event_message_un_read");
        event.setObject(5);
        EventBusUtils.post(event);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("5", unread.getText().toString());
        // A count above 99 is shown as "99+": 5 appears as "5", while 120 appears as "99+".
        event.setObject(120);
        EventBusUtils.post(event);
        assertEquals("99+", unread.getText().toString());
        // Closed, so that its event subscriptions end with this test.
        controller.destroy();
    }
}
