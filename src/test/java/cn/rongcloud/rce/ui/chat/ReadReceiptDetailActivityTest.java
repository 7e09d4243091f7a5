/*
 * Sends a group text as s002 to g1, then posts read receipts over HTTP for three users at
 * timestamps around the message's sent time. It waits until the stored copy of the message carries
 * receipt info. A receipt counts only when its timestamp reaches the sent time, and the sender's
 * own receipt is not listed, so only s003 appears. The stored message is then opened in the
 * receipt details screen, whose tab titles and read-member grid are checked.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;

/** Group read receipts of 张三 (s002) in 技术部 (g1, 8 members): who has read his message, who hasn't. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReadReceiptDetailActivityTest extends WithTasks {
    @After
    public void tearDown() {
        // Logout's callbacks are posted to the main looper and drained here.
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsWhoHasReadTheMessageAndWhoHasNot() throws Exception {
        loginConnected("zhangsan", "zs123456");
        Sent sent = new Sent();
        RongIMClient.getInstance().sendMessage(Message.obtain("g1", Conversation.ConversationType.GROUP,
                TextMessage.obtain("今晚发版")), null, null, sent);
        // await blocks until the send callback fires. Its value is the message as sent, whose sent
        // time sets the receipt timestamps below.
        Message mine = sent.await().value;
        // 李四 has read it; 王五 read only until before it; 张三's own reading counts not.
        read("s003", mine.getSentTime());
        // If the message was sent at 1000, s003 reports until 1000 and is counted, while s004
        // reports until 999 and is not. A timestamp equal to the sent time therefore covers the
        // message.
        read("s004", mine.getSentTime() - 1);
        read("s002", System.currentTimeMillis());
        // The sent Message object does not receive the receipts, so the copy in local history is
        // fetched again on each poll until it holds receipt info.
        waitUntil(() -> stored(mine).getReadReceiptInfo() != null);
        Message now = stored(mine);
        // Only the keys of the respond map, the ids of users who read the message, are compared.
        assertEquals(Collections.singleton("s003"), now.getReadReceiptInfo().getRespondUserIdList().keySet());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadReceiptDetailActivity.class).putExtra(Const.MESSAGE, now);
        ReadReceiptDetailActivity detail = Robolectric.buildActivity(ReadReceiptDetailActivity.class, intent).setup().get();
        // The unread title ends in "(0)" until the member data arrives, so it is polled until it
        // changes before the counts are compared.
        waitUntil(() -> !((TextView) detail.findViewById(R.id.tv_title_unread)).getText().toString().endsWith("(0)"));
        assertEquals("已读(1)", ((TextView) detail.findViewById(R.id.tv_title_read)).getText().toString());
        // Unread is 6 next to 1 read; the sender is counted in neither.
        assertEquals("未读(6)", ((TextView) detail.findViewById(R.id.tv_title_unread)).getText().toString());
        // The pager's child at index 1 holds a member grid, which must have exactly one entry,
        // matching the single reader.
        GridView read = (GridView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.view_pager_read_receipt))
                .getChildAt(1).findViewById(R.id.gv_group_member);
        assertEquals(1, read.getAdapter().getCount());
    }

    /**
     * Finds the message by UId among the five newest messages of g1, and returns null if it is not
     * among them.
     */
    private Message stored(Message m) throws Exception {
        List<Message> list = askIm(cb -> RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, "g1", -1, 5, cb));
        for (Message one : list) {
            if (one.getUId().equals(m.getUId())) {
                return one;
            }
        }
        return null;
    }

    /** The user's device reports the group's messages until that time read. */
    private void read(String userId, long until) throws Exception {
        // Posts as userId, with a server-issued token, a JSON body of type, target g1 and the
        // until timestamp. The request must return 200.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/im/read_receipt").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + server.issueToken(userId));
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"conversation_type\":\"GROUP\",\"target_id\":\"g1\",\"timestamp\":" + until + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
