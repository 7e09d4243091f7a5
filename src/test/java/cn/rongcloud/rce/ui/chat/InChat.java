package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.provider.ProviderConfig;

/** A test in 张三's (s002) chats: the configuration synced, the message providers set up, IM connected; logged out after. */
public abstract class InChat extends WithTasks {
    @Before
    public void logInToChat() throws Exception {
        ReflectionHelpers.setField(FeatureConfigManager.getInstance(), "configInfo", null);
        FeatureConfigManager.getInstance().syncConfigFromServer(null);
        waitUntil(() -> FeatureConfigManager.getInstance().isExistCache());
        ProviderConfig.init(RuntimeEnvironment.getApplication());
        loginConnected("zhangsan", "zs123456");
    }

    @After
    public void logOut() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    /** The link that opens the private chat with 李四 (s003). */
    public static Intent chatWithLisi() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/conversation/private?targetId=s003&title=李四"));
    }
}
