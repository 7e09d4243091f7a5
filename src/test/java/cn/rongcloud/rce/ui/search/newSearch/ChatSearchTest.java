/*
 * Two search screens opened from a chat. The first test fills the private chat with s003 by
 * delivering three texts from s003 and one from s004 through ImRoutes. It then searches the s003
 * conversation: a word never sent must leave the results empty and show the empty layout, and "周报"
 * must find only the two s003 messages that hold it. The second test searches a group's members
 * and expects a tap to close the screen with the picked user. The type helper feeds the search
 * field, and bind builds rows without layout.
 */
package cn.rongcloud.rce.ui.search.newSearch;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.im.CustomPortraitGenerator;
import cn.rongcloud.rce.lib.RceLibMisc;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.chat.InChat;
import cn.rongcloud.rce.ui.group.ConversationMessageSearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Searching a chat's messages (with the word marked, none for other words, a tap goes to the message) and a group's members to mention. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatSearchTest extends InChat {
    @Test
    public void findsMessagesOfTheChatOnly() throws Exception {
        // The chat screen draws portraits through this generator, so it is set before the activity
        // is built.
        RceLibMisc.setCustomPortraitGenerator(new CustomPortraitGenerator());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        for (String text : new String[]{"周报已发到邮箱", "午饭吃什么", "下周的周报我来写"}) {
            ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"" + text + "\"}", Collections.singletonList("s002"));
        }
        // This message from s004 also holds the search word. It belongs to another conversation,
        // so it must not count in the two results.
        ImRoutes.deliver(server, "s004", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"周报收到\"}", Collections.singletonList("s002"));
        // Waiting for at least three rows, one for each s003 message, lets the deliveries land
        // before the chat is closed and the search starts.
        waitUntil(() -> ((android.widget.ListView) chat.get().findViewById(R.id.rc_list)).getCount() >= 3);
        chat.pause().stop().destroy();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationMessageSearchActivity.class)
                .putExtra("conversationType", Conversation.ConversationType.PRIVATE.getValue())
                .putExtra("conversationId", "s003").putExtra("conversationTitle", "李四");
        ActivityController<ConversationMessageSearchActivity> search = Robolectric.buildActivity(ConversationMessageSearchActivity.class, intent).setup();
        // The first query is a word that none of the messages contains.
        RecyclerView found = type(search.get(), "没写过");
        waitUntil(() -> found.getAdapter().getItemCount() == 0 && search.get().findViewById(R.id.emptyLayout).isShown());
        type(search.get(), "周报");
        waitUntil(() -> found.getAdapter().getItemCount() == 2);
        // Row 0 is expected to be the later of the two matches, the one delivered after "周报已发到邮箱".
        RecyclerView.ViewHolder row = bind(found, 0);
        assertEquals("下周的周报我来写", ((TextView) row.itemView.findViewById(R.id.rce_detail)).getText().toString());
        row.itemView.performClick();
        Intent open = Shadows.shadowOf(search.get()).getNextStartedActivity();
        // The opened intent's data must name conversation s003; toUri(0) serves as the failure
        // message.
        assertTrue(open.toUri(0), open.getData().toString().contains("s003"));
        search.pause().stop().destroy();
    }

    @Test
    public void picksAMemberToMention() throws Exception {
        // The search runs over the members of group g1, and "李" is expected to match exactly one
        // member, s003.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMentionMemberSearchActivity.class)
                .putExtra("groupId", "g1").putExtra("groupAdminId", "s002");
        ActivityController<GroupMentionMemberSearchActivity> search = Robolectric.buildActivity(GroupMentionMemberSearchActivity.class, intent).setup();
        RecyclerView found = type(search.get(), "李");
        waitUntil(() -> found.getAdapter().getItemCount() == 1);
        bind(found, 0).itemView.performClick();
        // A tap on the single row ends the screen with RESULT_OK and the user under
        // Const.USER_INFO, rather than starting another activity.
        assertTrue(search.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search.get()).getResultCode());
        UserInfo picked = Shadows.shadowOf(search.get()).getResultIntent().getParcelableExtra(Const.USER_INFO);
        assertEquals("s003", picked.getUserId());
        search.pause().stop().destroy();
    }

    /**
     * Sets the query, then advances the main looper by 600 ms so that work posted with a delay
     * after the text change gets to run. The RecyclerView is looked up only after that idle.
     */
    private static RecyclerView type(Activity screen, String words) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(words);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /**
     * Creates a holder for the position's view type and binds it directly, which skips layout.
     * Rows can then be read and clicked even though the RecyclerView was never measured.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }
}
