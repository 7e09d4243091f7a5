package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import standin.server.ImRoutes;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The conversation screen of u2 with u1, on the IM client against the stand-in server (u1 talks to it over HTTP). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConversationFragmentTest extends WithStandInServer {
    public static class Host extends FragmentActivity {
        ConversationFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = new ConversationFragment();
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    @Before
    public void setUp() {
        RongIM.init(RuntimeEnvironment.getApplication(), "test");
    }

    @After
    public void tearDown() {
        RongIM.getInstance().logout();
    }

    @Test
    public void showsAReceivedTextAndSendsOneTypedIntoTheInputBar() throws Exception {
        String u1 = server.issueToken("u1");
        final boolean[] connected = {false};
        RongIM.connect(server.issueToken("u2"), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                connected[0] = "u2".equals(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                fail("connect: " + errorCode);
            }
        });
        waitUntil(() -> connected[0]);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/conversation/private?targetId=u1&title=u1"));
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent).setup();
        ConversationFragment fragment = controller.get().fragment;

        ImRoutes.deliver(server, "u1", "PRIVATE", "u2", "RC:TxtMsg", "{\"content\":\"hello from u1\"}", Collections.singletonList("u2"));
        waitUntil(() -> shownTexts(fragment).contains("hello from u1"));

        RongExtension extension = (RongExtension) fragment.getView().findViewById(R.id.rc_extension);
        extension.getInputEditText().setText("hi u1");
        extension.findViewById(R.id.rc_send_toggle).performClick();
        assertEquals("", extension.getInputEditText().getText().toString());
        waitUntil(() -> shownTexts(fragment).contains("hi u1") && last(fragment).getSentStatus() == Message.SentStatus.SENT);
        assertEquals(Message.MessageDirection.SEND, last(fragment).getMessageDirection());
        controller.pause().stop().destroy();

        String events = get(server.baseUrl() + "/im/poll?since=0", u1);
        assertTrue(events, events.contains("hi u1") && events.contains("\"sender_id\":\"u2\""));
    }

    private static MessageListAdapter adapter(ConversationFragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.rc_list);
        return (MessageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The texts of the rows as the adapter binds them. */
    private static List<String> shownTexts(ConversationFragment fragment) {
        MessageListAdapter adapter = adapter(fragment);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, (ListView) fragment.getView().findViewById(R.id.rc_list))
                    .findViewById(R.id.rc_text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static UIMessage last(ConversationFragment fragment) {
        MessageListAdapter adapter = adapter(fragment);
        return adapter.getItem(adapter.getCount() - 1);
    }
}
