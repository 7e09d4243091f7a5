package cn.rongcloud.rce.provider;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calsalia.basiclib.base.BaseApplication;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.chat.ChatFragment;
import cn.rongcloud.rce.ui.chat.InChat;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.TextMessage;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The IT desk answers 张三's words with one article, several, or none; a tap on an article (or a row of several) opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PublicServiceMessageTest extends InChat {
    @Test
    public void answersShowAndOpenTheirArticles() throws Exception {
        // ARouter keeps the application of the JVM's first test: it starts afresh on this one's.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ARouter.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/conversation/app_public_service?targetId=ps_it&title=IT"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.rc_list);
        // Each question adds two rows, the sent text and the answer, so the answers sit at
        // positions 1, 3 and 5 and the counts waited for are 2, 4 and 6.
        say(controller.get(), list, "VPN", 2);
        assertTrue(adapter(list).getItem(1).getContent() instanceof PublicServiceRichContentMessage);
        content(list, 1).performClick();
        assertEquals("https://help.yunfan.example/vpn", opened());

        say(controller.get(), list, "忘了密码", 4);
        assertEquals(2, ((PublicServiceMultiRichContentMessage) adapter(list).getItem(3).getContent()).getMessages().size());
        // A tap on the multi-article card itself opens its leading article, while the first row of
        // its inner list opens a different one.
        content(list, 3).performClick();
        assertEquals("https://help.yunfan.example/password-reset", opened());
        ListView rows = find(content(list, 3));
        rows.performItemClick(null, 0, 0);
        assertEquals("https://help.yunfan.example/mail-password", opened());

        say(controller.get(), list, "咖啡", 6);
        // A question with no match gets a plain text hint instead of an article.
        assertEquals("没有找到相关内容，可以问：vpn、密码、打印", ((TextMessage) adapter(list).getItem(5).getContent()).getContent());
        // A service that takes no input (the news) answers nothing.
        ImRoutes.deliver(server, "s002", "APP_PUBLIC_SERVICE", "ps_news", "RC:TxtMsg", "{\"content\":\"VPN\"}", Collections.singletonList("ps_news"));
        // Splitting on the service id gives fewer than two pieces only when the id never appears
        // inside the poll body, so the news service sent s002 nothing.
        assertTrue(get(server.baseUrl() + "/im/poll?since=0", server.issueToken("s002")).split("ps_news").length < 2);
        controller.pause().stop().destroy();
    }

    private void say(ChatActivity chat, ListView list, String words, int count) throws Exception {
        ((ChatFragment) chat.getSupportFragmentManager().getFragments().get(0)).getInputEditText().setText(words);
        chat.findViewById(R.id.rc_send_toggle).performClick();
        waitUntil(() -> adapter(list).getCount() == count);
    }

    /** The page the tap opens (after the service's details come). */
    private static String opened() throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            // The main looper is idled on every try so that posted work, such as handling the
            // service's details, runs before the started-activity queue is checked.
            ShadowLooper.idleMainLooper();
            started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0].getStringExtra("url");
    }

    private static View content(ListView list, int position) {
        // rc_content holds the message's own view inside the row, so its first child is the
        // article card that takes the tap.
        return ((ViewGroup) adapter(list).getView(position, null, list).findViewById(R.id.rc_content)).getChildAt(0);
    }

    private static ListView find(View v) {
        // Depth-first: v itself is returned if it is a ListView, otherwise each child is searched
        // in order and the first hit wins; a view that is not a group, or a tree with no list,
        // gives null.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MessageListAdapter adapter(ListView list) {
        // Same unwrapping as above: the message adapter sits inside the list's
        // HeaderViewListAdapter.
        return (MessageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
