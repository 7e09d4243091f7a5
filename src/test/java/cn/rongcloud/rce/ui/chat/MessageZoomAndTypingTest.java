/*
 * Opens the private chat between s002 and s003 from the link that InChat builds, with s002 already
 * logged in and connected by InChat's setup. A text from s003 is delivered through the server and
 * waited for in the message list, and the bubble's text view is then clicked while the main
 * looper's clock is moved. Two clicks a second apart must start nothing, and a third click
 * straight after the second must start the zoom screen, which shows the same text. Last, s003's
 * typing is posted over HTTP, and the chat title is polled until it shows the typing string.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.R;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** 张三's chat with 李四 (s003): a double tap on a text opens it full screen (a single one doesn't); 李四's typing shows in the title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageZoomAndTypingTest extends InChat {
    @Test
    public void doubleTapZoomsATextAndTheOtherSidesTypingShows() throws Exception {
        Intent intent = chatWithLisi();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.rc_list);
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"下午三点评审\"}", Collections.singletonList("s002"));
        // Delivery reaches the adapter later, on another path, so the test polls the count. The
        // row is then built straight from the adapter at position 0, so it does not depend on the
        // ListView having laid out its children.
        waitUntil(() -> adapter(list).getCount() == 1);
        View text = adapter(list).getView(0, null, list).findViewById(R.id.rc_text);

        // The clock moves one second before each of the first two clicks, so they fall too far
        // apart to form a double tap, and no activity may have started by the assertion below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        text.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        text.performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // No clock move separates this click from the previous one, so the two form a double tap,
        // and the next started intent is taken as the zoom screen's.
        text.performClick();
        Intent zoom = Shadows.shadowOf(activity).getNextStartedActivity();
        // The captured intent is turned into a real activity so that the test can read the text
        // the zoom screen renders.
        MessageZoomActivity zoomed = Robolectric.buildActivity(MessageZoomActivity.class, zoom).setup().get();
        assertEquals("下午三点评审", ((TextView) zoomed.findViewById(R.id.zoom_txt)).getText().toString());

        TextView title = (TextView) activity.findViewById(R.id.tv_chat_title);
        typing("s003", "s002");
        waitUntil(() -> activity.getString(R.string.rce_typing).contentEquals(title.getText()));
        // The chat activity is taken through pause, stop and destroy so it does not stay alive
        // into InChat's logout.
        controller.pause().stop().destroy();
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer views, so
     * the wrapped MessageListAdapter is unpacked; otherwise the adapter is cast as it is.
     */
    private static MessageListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (MessageListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The user's device reports typing a text to the other one. */
    private void typing(String userId, String to) throws Exception {
        // The server issues a token for userId, and the request goes out with that token, so the
        // server takes the typing report as coming from that user. Only a 200 response lets the
        // test go on.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/im/typing").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + server.issueToken(userId));
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"conversation_type\":\"PRIVATE\",\"target_id\":\"" + to + "\",\"typing_content_type\":\"RC:TxtMsg\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
