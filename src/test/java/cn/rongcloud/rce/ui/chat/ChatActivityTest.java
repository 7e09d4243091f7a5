package cn.rongcloud.rce.ui.chat;

import com.calsalia.basiclib.base.BaseApplication;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.RceApp;
import cn.rongcloud.rce.RcePushReceiver;
import cn.rongcloud.rce.reference.ReferenceMessage;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat screen of 张三 (s002) with 李四 (s003) on the IM client and the stand-in server: receiving, sending, quoting;
 * a tapped notification opens it titled with 李四's name; it opens under the IM module's own application too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatActivityTest extends InChat {
    @Test
    public void receivesSendsAndQuotes() throws Exception {
        Intent intent = chatWithLisi();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = controller.get();
        // The title shows the display name resolved for s003, not the id.
        assertEquals("李四", ((TextView) activity.findViewById(R.id.tv_chat_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.rc_list);
        ChatFragment fragment = (ChatFragment) activity.getSupportFragmentManager().getFragments().get(0);

        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"明天见\"}", Collections.singletonList("s002"));
        // The target counts 1, 2 and 3 assume the conversation starts this test empty.
        waitUntil(() -> adapter(list).getCount() == 1);

        fragment.getInputEditText().setText("好的");
        activity.findViewById(R.id.rc_send_toggle).performClick();
        // Waits for both the new row and its SENT status, so the server holds the message before
        // the poll below reads it.
        waitUntil(() -> adapter(list).getCount() == 2 && last(list).getSentStatus() == Message.SentStatus.SENT);

        // Long-click the received text, pick "quote", then reply: the reply goes out with the quote.
        View received = adapter(list).getView(0, null, list).findViewById(R.id.rc_text);
        received.performLongClick();
        OptionsPopupDialog options = (OptionsPopupDialog) ShadowDialog.getLatestDialog();
        // When the dialog exposes no list view, its decor view tree is searched for the first
        // ListView.
        ListView items = options.getListView() != null ? options.getListView() : findList(options.getWindow().getDecorView());
        // The quote option is found by its label rather than a fixed position; indexOf fails the
        // test when the option is missing.
        int quote = indexOf(items.getAdapter(), activity.getString(R.string.rce_reference));
        items.performItemClick(null, quote, quote);
        // Runs what choosing the quote posted to the main looper, up to 300 ms ahead, before the
        // reply is typed.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        fragment.getInputEditText().setText("收到");
        activity.findViewById(R.id.rc_send_toggle).performClick();
        waitUntil(() -> adapter(list).getCount() == 3 && last(list).getSentStatus() == Message.SentStatus.SENT);
        // The third row is the reply as a ReferenceMessage, and the text typed after quoting is
        // kept as its edit text.
        ReferenceMessage reply = (ReferenceMessage) last(list).getContent();
        assertEquals("收到", reply.getEditSendText());

        // Polls all events since 0 as s003. The body must hold the first reply, a message of the
        // reference type and the quoted text.
        String events = get(server.baseUrl() + "/im/poll?since=0", server.issueToken("s003"));
        assertTrue(events, events.contains("好的") && events.contains("RCE:ReferenceMsg") && events.contains("明天见"));
        controller.pause().stop().destroy();
    }

    @Test
    @Config(application = RceApp.class)
    public void opensWithItsMessagesUnderTheImModulesOwnApplication() throws Exception {
        // The message is delivered before the screen opens, so under this application class the
        // screen must load it rather than receive it live.
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"明天见\"}", Collections.singletonList("s002"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.rc_list);
        waitUntil(() -> adapter(list).getCount() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void notificationOpensTheChatWithItsName() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Broadcasts a clicked push for a private message from s003 straight to RcePushReceiver;
        // idling the looper lets the receiver start the chat, whose intent is then taken.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICKED).setClass(app, RcePushReceiver.class)
                .putExtra("message", new PushNotificationMessage("RC:TxtMsg", "明天见", "private", "s003", "ECloud")));
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, opened).setup();
        assertEquals("李四", ((TextView) controller.get().findViewById(R.id.tv_chat_title)).getText().toString());
        controller.pause().stop().destroy();
    }

    private static MessageListAdapter adapter(ListView list) {
        // The list may wrap the message adapter in a HeaderViewListAdapter when it has headers or
        // footers, so both forms are unwrapped.
        ListAdapter a = list.getAdapter();
        return (MessageListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static UIMessage last(ListView list) {
        // With no rows the index would be -1, so callers use this only after waiting for rows.
        return adapter(list).getItem(adapter(list).getCount() - 1);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static int indexOf(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Options are matched by the string form of each adapter item against the wanted
            // label.
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** The file helper (a robot, not yet in the phone's staff records) opens: its type comes from the server, no call. */
    @Test
    public void theFileHelpersChatOpensWithoutACall() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://" + RuntimeEnvironment.getApplication()
                .getPackageName() + "/conversation/private?targetId=robot_file&title=文件传输助手"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        View call = controller.get().findViewById(R.id.imgBtn_actionbar_conference_call);
        // The call button's visibility is final only after the robot's record is fetched and
        // stored, so the test waits for it and then idles the looper so the screen can apply it.
        waitUntil(() -> cn.rongcloud.rce.lib.UserTask.getInstance().getStaffInfoFromDB("robot_file") != null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, call.getVisibility());
        controller.pause().stop().destroy();
    }

    /** A location from 李四 shows its place; with no map client on the phone a tap opens no map. */
    @Test
    public void aReceivedLocationShowsItsPlace() throws Exception {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.rc_list);
        // The location message carries coordinates and a place name, and the row must show that
        // name.
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:LBSMsg",
                "{\"latitude\":39.99,\"longitude\":116.48,\"poi\":\"望京SOHO T1\"}", Collections.singletonList("s002"));
        waitUntil(() -> adapter(list).getCount() == 1);
        View place = shown(adapter(list).getView(0, null, list), "望京SOHO T1");
        ((View) place.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** The text view in the tree showing that text (fails when none does). */
    private static View shown(View v, String text) {
        // contentEquals compares the text with the view's CharSequence without converting it to a
        // String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = shown(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Only the root, a view with no parent such as a row built by getView with a null convert
        // view, fails the test. A miss deeper down returns null so the search continues with the
        // next sibling.
        if (v.getParent() == null) {
            throw new AssertionError("not shown: " + text);
        }
        return null;
    }
}
