/*
 * Opens the details screen of two public services after logging in as s002, and logs out after the
 * test. For each service it waits until the name view shows the name loaded from the server. On
 * the first service, the description is checked and openPublicService must start a web screen
 * carrying the service's home-page url. On the second, the same call must instead leave the screen
 * finishing.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The details of a public service's chat: its name and description; its home page opens, or the screen closes without one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PublicServiceChatDetailActivityTest extends WithTasks {
    @After
    public void tearDown() {
        // Logout's callbacks run on the main looper, so it is drained here.
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTheServiceAndOpensItsHomePage() throws Exception {
        loginConnected("zhangsan", "zs123456");
        PublicServiceChatDetailActivity news = open("ps_news");
        TextView name = (TextView) news.findViewById(R.id.tv_user_name);
        // The name is filled in after setup, so it is polled until it matches, and only then are
        // the description and the home page checked.
        waitUntil(() -> "公司新闻".contentEquals(name.getText()));
        assertEquals("公司的新闻和通知", ((TextView) news.findViewById(R.id.tv_detail)).getText().toString());
        news.openPublicService(name);
        // The started web intent is read from the application's shadow, and its url extra must be
        // the service's home page.
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://news.yunfan.example/", web.getStringExtra("url"));

        PublicServiceChatDetailActivity it = open("ps_it");
        View itName = it.findViewById(R.id.tv_user_name);
        waitUntil(() -> "IT 服务台".contentEquals(((TextView) itName).getText()));
        it.openPublicService(itName);
        // No activity is checked for this service; the call must leave the details screen
        // finishing.
        assertTrue(it.isFinishing());
    }

    /**
     * Passes the service id as TARGET_ID and the APP_PUBLIC_SERVICE type value, then runs the full
     * create-start-resume lifecycle with setup().
     */
    private static PublicServiceChatDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicServiceChatDetailActivity.class)
                .putExtra(Const.TARGET_ID, id)
                .putExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.APP_PUBLIC_SERVICE.getValue());
        return Robolectric.buildActivity(PublicServiceChatDetailActivity.class, intent).setup().get();
    }
}
