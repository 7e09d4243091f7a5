package cn.rongcloud.rce.provider;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.Collections;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.chat.InChat;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Approvals from the workflow: 李四 files leave with its robot, the card reaches 张三 (his supervisor) and opens its page; 张三 approves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ApprovalMessageTest extends InChat {
    @Test
    public void aFiledRequestShowsOpensAndIsDecidedByTheSupervisorOnly() throws Exception {
        // ARouter keeps the application of the JVM's first test: it starts afresh on this one's.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ARouter.init(RuntimeEnvironment.getApplication());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.rc_list);
        // The end date of this filing comes before its start date, so it makes no card; the
        // robot's refusal is checked in 李四's poll further down.
        write("s003", "请假 2026-12-19 2026-12-18 家里有事");
        write("s003", "请假 2026-12-18 2026-12-19 家里有事");
        // Only the second filing is valid, so the wait ends on exactly one card row.
        waitUntil(() -> adapter(list).getCount() == 1);
        View card = adapter(list).getView(0, null, list);
        assertEquals("李四的请假申请", text(card, R.id.tv_approval_title));
        assertEquals("待审批", text(card, R.id.tv_approval_status));
        card.findViewById(R.id.layout_approval).performClick();
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/work/approvals/1", page.getStringExtra("url"));

        // s004 is not the approver, so its decision is refused (checked below) and adds no row;
        // only s002's approval brings the count to two.
        write("s004", "同意 1");
        write("s002", "同意 1");
        waitUntil(() -> adapter(list).getCount() == 2);
        assertEquals("已同意", text(adapter(list).getView(1, null, list), R.id.tv_approval_status));
        // A second decision on a request that is already approved is refused, and the request page
        // still shows it as approved.
        write("s002", "驳回 1");
        assertTrue(get(server.baseUrl() + "/work/approvals/1", null).contains("已通过"));
        String lisi = get(server.baseUrl() + "/im/poll?since=0", server.issueToken("s003"));
        // The poll body carries the robot's messages as escaped JSON inside JSON, so the status
        // key is matched with escaped quotes.
        assertTrue(lisi, lisi.contains("结束日期早于开始日期") && lisi.contains("\\\"status\\\":2"));
        String wangwu = get(server.baseUrl() + "/im/poll?since=0", server.issueToken("s004"));
        assertTrue(wangwu, wangwu.contains("没有待你审批的申请 1"));
        assertTrue(get(server.baseUrl() + "/im/poll?since=0", server.issueToken("s002")).contains("已审批过"));
        controller.pause().stop().destroy();
    }

    /** The person writes to the workflow robot. */
    private void write(String from, String words) {
        ImRoutes.deliver(server, from, "PRIVATE", "s6b_workflow", "RC:TxtMsg", "{\"content\":\"" + words + "\"}",
                Collections.singletonList("s6b_workflow"));
    }

    private static MessageListAdapter adapter(ListView list) {
        // The ListView wraps the message adapter in a HeaderViewListAdapter, which must be
        // unwrapped to count and render message rows.
        return (MessageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
