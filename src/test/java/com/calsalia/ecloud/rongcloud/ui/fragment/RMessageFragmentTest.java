package com.calsalia.ecloud.rongcloud.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.ui.chat.provider.PrivateChatItemProvider;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The messages tab: the fly-in until the first IM login, the unread count and badge, the shortcut menu's all-read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RMessageFragmentTest extends WithTasks {
    public static class Host extends FragmentActivity {
        final RMessageFragment fragment = new RMessageFragment();
        volatile Object unread;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            EventBusUtils.register(this);
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment, "messages").commitNow();
        }

        @Subscribe
        public void onEvent(EventCommon event) {
            if ("event_message_un_read".equals(event.getType())) {
                unread = event.getObject();
            }
        }
    }

    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fliesInUntilTheFirstImLoginThenTheMenuMarksAllRead() throws Exception {
        IMTask.IMKitApi.registerConversationTemplate(new PrivateChatItemProvider());
        BadgeHandler.init(BaseApplication.getInstance());
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"t\",\"refreshToken\":\"r\"}");
        ApiConfigurationManager.getInstance().loadConfiguration();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        View animation = host.findViewById(R.id.ll_comm_no_data_animation);
        View menu = host.findViewById(R.id.iv_message_menu);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        // Home tells the tab when the IM connection is up.
        loginConnected("zhangsan", "zs123456");
        EventBusUtils.post(new EventCommon("event_im_login_success"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, animation.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(SPUtil.getInstance("sp_name_long_for").getBoolean("zhangsan", false));

        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"明天见\"}", Collections.singletonList("s002"));
        ImRoutes.deliver(server, "s004", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"带上电脑\"}", Collections.singletonList("s002"));
        waitUntil(() -> Integer.valueOf(2).equals(host.unread));
        assertEquals(2, badge());

        // The menu's entries come from the app configuration; the sixth marks all read.
        waitUntil(() -> ApiConfigurationManager.getInstance().getConfigurations() != null);
        menu.performClick();
        ShadowLooper.idleMainLooper();
        ShortcutPop pop = ReflectionHelpers.getField(host.fragment, "mShortcutPop");
        RecyclerView items = (RecyclerView) pop.findViewById(R.id.shortcut_list);
        assertEquals(6, items.getAdapter().getItemCount());
        items.findViewHolderForAdapterPosition(5).itemView.performClick();
        waitUntil(() -> Integer.valueOf(0).equals(host.unread));
        assertEquals(0, badge());
        controller.pause().stop().destroy();
    }

    private static int badge() {
        return BaseApplication.getInstance().getSharedPreferences(BadgeHandler.TOTAL_UNREAD_COUNT, Context.MODE_PRIVATE)
                .getInt(BadgeHandler.UNREAD_COUNT, -1);
    }
}
