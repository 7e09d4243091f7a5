/*
 * Hosts the conversation-list fragment in a bare activity and checks what it shows for s002 as the
 * server delivers messages. Host records every count its unread listener reports, so tests wait on
 * the latest recorded value. setUp registers the private and group row templates and logs in
 * before each test, and tearDown logs out and idles the looper. One test covers a private
 * conversation's title, latest text and unread count, the tap that opens the chat, and muting. The
 * other covers a group row's mark for a mention of s002, a recall summary, and the mark clearing
 * once the conversation is read.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.provider.RceRecallMessageItemProvider;
import cn.rongcloud.rce.ui.chat.provider.GroupChatItemProvider;
import cn.rongcloud.rce.ui.chat.provider.PrivateChatItemProvider;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.message.TextMessage;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The conversation list of 张三 (s002): rows named from the staff, the unread count told to the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatsFragmentTest extends WithTasks {
    /**
     * The fragment and the list of reported counts are created with the activity, so a test reads
     * both through the controller's activity.
     */
    public static class Host extends FragmentActivity {
        final ChatsFragment fragment = new ChatsFragment();
        final List<Integer> counts = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The fragment transaction needs a container id, so a generated one is set on the
            // plain root view.
            root.setId(View.generateViewId());
            setContentView(root);
            // init and the unread listener are set up before the fragment is added, so the
            // listener already receives the first report.
            fragment.init(this);
            fragment.addUnreadMessageListener(new ChatsFragment.IUnreadMessageListener() {
                @Override
                public void onCountChanged(int count) {
                    counts.add(count);
                }
            });
            // commitNow adds the fragment synchronously, so its view exists as soon as setup
            // returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    @Before
    public void setUp() throws Exception {
        IMTask.IMKitApi.registerConversationTemplate(new PrivateChatItemProvider());
        IMTask.IMKitApi.registerConversationTemplate(new GroupChatItemProvider());
        loginConnected("zhangsan", "zs123456");
    }

    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheConversationAndCountsItsUnreadMessages() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        ListView list = (ListView) host.fragment.getView().findViewById(R.id.rc_list);
        // The first report of 0 means the list has loaded with nothing unread before any message
        // is delivered.
        waitUntil(() -> host.counts.contains(0));

        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"明天见\"}", Collections.singletonList("s002"));
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"带上电脑\"}", Collections.singletonList("s002"));
        // Only the latest recorded count matters; after both deliveries it must reach 2.
        waitUntil(() -> host.counts.get(host.counts.size() - 1) == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李四", ((TextView) row.findViewById(R.id.rc_conversation_title)).getText().toString());
        assertEquals("带上电脑", ((TextView) row.findViewById(R.id.rc_conversation_content)).getText().toString());

        // A tap opens the conversation; the kit's address reaches the chat screen through its intent filter.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent open = Shadows.shadowOf(host).getNextStartedActivity();
        // The opening intent is implicit, with the target in its data's query, and resolving it
        // must reach the chat screen.
        assertEquals("s003", open.getData().getQueryParameter("targetId"));
        assertEquals("cn.rongcloud.rce.ui.chat.ChatActivity",
                host.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // A muted conversation no longer counts.
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, "s003",
                Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, null);
        // Muting the conversation must bring the latest reported count back to 0 even though its
        // messages stay unread.
        waitUntil(() -> host.counts.get(host.counts.size() - 1) == 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void aGroupMarksUnreadMentionsOfMeAndARecallIsNotHeadedByItsSender() throws Exception {
        RongIM.registerMessageTemplate(new RceRecallMessageItemProvider());
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        ListView list = (ListView) host.fragment.getView().findViewById(R.id.rc_list);
        TextMessage mention = TextMessage.obtain("@张三 看一下");
        // The mention names s002 among a part of the group, and the encoded message becomes the
        // delivered JSON body.
        mention.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, Collections.singletonList("s002"), null));
        ImRoutes.deliver(server, "s003", "GROUP", "g1", "RC:TxtMsg", new String(mention.encode(), "UTF-8"), Collections.singletonList("s002"));
        ImRoutes.deliver(server, "s003", "GROUP", "g1", "RC:TxtMsg", "{\"content\":\"好的\"}", Collections.singletonList("s002"));
        String mark = host.getString(cn.rongcloud.rce.R.string.rce_conversation_mentioned_me);
        // The mention is no longer the latest message: the row still says that someone mentioned me.
        waitUntil(() -> summary(list).startsWith(mark) && summary(list).endsWith("好的"));

        ImRoutes.deliver(server, "s003", "GROUP", "g1", "RC:RcNtf", "{\"operatorId\":\"s003\",\"originalObjectName\":\"RC:TxtMsg\"}",
                Collections.singletonList("s002"));
        waitUntil(() -> summary(list).endsWith(host.getString(cn.rongcloud.rce.R.string.rc_recalled_a_message)));
        // A summary headed by its sender would contain ": ", so its absence shows the recall row
        // carries no sender prefix.
        assertFalse(summary(list), summary(list).contains(": "));

        // Read: no mark.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, "g1", null);
        // Clearing the unread status must remove the mention mark from the row.
        waitUntil(() -> !summary(list).startsWith(mark));
        controller.pause().stop().destroy();
    }

    private static String summary(ListView list) {
        // Returns "" while the list has no adapter or no rows, so waits can poll before it fills;
        // only the first row is read.
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return "";
        }
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rc_conversation_content)).getText().toString();
    }
}
