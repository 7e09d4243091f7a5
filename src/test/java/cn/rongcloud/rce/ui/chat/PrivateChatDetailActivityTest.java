/*
 * Checks the details screen of s002's private chat with s003. This class logs in and connects
 * inside the test itself rather than through InChat, and logs out after each test. A message from
 * s003 is delivered first, so the conversation and its history exist before the screen opens. The
 * pin and mute switches are then clicked, and both the IM client and ConversationTask are polled
 * until they agree. Clearing the history is confirmed through its dialog. Then the member picker's
 * result is fed back, and the screen must start the group-info screen with the picked user and
 * s003.
 */
package cn.rongcloud.rce.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.ui.group.SetGroupInfoActivity;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 张三's details of his private chat with 李四 (s003): pin, mute, clear the history, start a group with a third. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PrivateChatDetailActivityTest extends WithTasks {
    @After
    public void tearDown() {
        // Logout's callbacks are posted to the main looper, so it is drained before the next test
        // starts.
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pinsMutesClearsAndStartsAGroup() throws Exception {
        loginConnected("zhangsan", "zs123456");
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"明天见\"}", Collections.singletonList("s002"));
        // The history is polled until the delivered message is stored, so the screen opens on a
        // conversation that holds one message.
        waitUntil(() -> history().size() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatDetailActivity.class)
                .putExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue())
                .putExtra(Const.TARGET_ID, "s003").putExtra(Const.NAME, "李四");
        PrivateChatDetailActivity detail = Robolectric.buildActivity(PrivateChatDetailActivity.class, intent).setup().get();
        // One full getConversationInfo round trip is awaited and the main looper drained before
        // any switch is clicked.
        Result<ConversationInfo> first = new Result<>();
        ConversationTask.getInstance().getConversationInfo(Conversation.ConversationType.PRIVATE, "s003", first);
        waitUntil(() -> first.done);
        ShadowLooper.idleMainLooper();

        // Both rows hold a view with the same rce_item_switch id, so the row id (setChatTop or
        // setChatNotifyState) picks which setting is toggled.
        detail.findViewById(R.id.setChatTop).findViewById(R.id.rce_item_switch).performClick();
        detail.findViewById(R.id.setChatNotifyState).findViewById(R.id.rce_item_switch).performClick();
        waitUntil(() -> {
            // Reading index 0 relies on this private conversation being the only one, created by
            // the single delivered message. The condition holds only once both the top flag and
            // DO_NOT_DISTURB are stored.
            List<Conversation> list = askIm(cb -> RongIMClient.getInstance().getConversationList(cb, Conversation.ConversationType.PRIVATE));
            return list.get(0).isTop() && list.get(0).getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        });
        Result<ConversationInfo> info = new Result<>();
        ConversationTask.getInstance().getConversationInfo(Conversation.ConversationType.PRIVATE, "s003", info);
        waitUntil(() -> info.done);
        // The task layer must report the same state as the IM client, with pinned read as isTop
        // and muted as isMute.
        assertTrue(info.value.isTop() && info.value.isMute());

        detail.findViewById(R.id.clearChatMessage).performClick();
        // Clearing asks for confirmation first. The positive button of the latest dialog confirms
        // it, and the history is then polled until empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
        waitUntil(() -> history().isEmpty());

        // A third colleague picked: the new group's screen gets both.
        waitUntil(() -> !"".contentEquals(((android.widget.TextView) detail.findViewById(R.id.tv_user_name)).getText()));
        detail.findViewById(R.id.liv_add_member).performClick();
        ShadowActivity shadow = Shadows.shadowOf(detail);
        // The add-member click starts the picker for a result. receiveResult answers it with
        // RESULT_OK and a pickedIds list holding s004, as the picker would.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pickedIds", new ArrayList<>(Collections.singletonList("s004"))));
        Intent group = shadow.getNextStartedActivity();
        assertEquals(SetGroupInfoActivity.class.getName(), group.getComponent().getClassName());
        // The picked ids come first and the chat's peer s003 is appended after them, so for one
        // pick the list is [s004, s003].
        assertEquals(Arrays.asList("s004", "s003"), group.getStringArrayListExtra("groupMembers"));
    }

    /**
     * Reads the ten newest messages of the s003 private chat, with -1 passed as the starting
     * message id, and waits on the callback through askIm.
     */
    private static List<Message> history() throws Exception {
        return askIm(cb -> RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "s003", -1, 10, cb));
    }
}
