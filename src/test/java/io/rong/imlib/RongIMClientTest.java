package io.rong.imlib;

import android.net.Uri;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The IM client against the stand-in server: one user sends, another receives (one after the other on this device). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RongIMClientTest extends WithStandInServer {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    private final List<Message> received = new ArrayList<>();
    private final RongIMClient client = RongIMClient.getInstance();

    @Before
    public void setUp() {
        RongIMClient.init(RuntimeEnvironment.getApplication(), "test");
        RongIMClient.setOnReceiveMessageListener((message, left) -> received.add(message));
    }

    @After
    public void tearDown() {
        client.logout();
        RongIMClient.setOnReceiveMessageListener(null);
    }

    @Test
    public void messageFromOneUserReachesAnotherAndCountsAsUnread() throws Exception {
        assertEquals("u1", connectIm(server.issueToken("u1")));
        Message sent = send(Message.obtain("u2", PRIVATE, TextMessage.obtain("hello"))).value;
        assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
        assertTrue(sent.getMessageId() > 0);
        client.logout();

        assertEquals("u2", connectIm(server.issueToken("u2")));
        Message in = awaitReceived(1).get(0);
        assertEquals(sent.getUId(), in.getUId());
        assertEquals("u1", in.getSenderUserId());
        assertEquals("u1", in.getTargetId());
        assertEquals(Message.MessageDirection.RECEIVE, in.getMessageDirection());
        assertEquals("hello", ((TextMessage) in.getContent()).getContent());
        assertEquals(1, conversation("u1").getUnreadMessageCount());

        assertTrue(WithStandInServer.<Boolean>askIm(cb -> client.clearMessagesUnreadStatus(PRIVATE, "u1", cb)));
        assertEquals(0, conversation("u1").getUnreadMessageCount());
    }

    @Test
    public void groupMessageReachesMembersOnly() throws Exception {
        server.data.add("groups", new JsonParser().parse("[{\"id\": \"g1\", \"member_ids\": [\"u1\", \"u2\"]}]"));
        connectIm(server.issueToken("u1"));
        send(Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("to g1")));
        send(Message.obtain("u3", PRIVATE, TextMessage.obtain("marker")));
        assertEquals(RongIMClient.ErrorCode.PARAMETER_ERROR,
                send(Message.obtain("g2", Conversation.ConversationType.GROUP, TextMessage.obtain("no group"))).error);
        client.logout();

        // u3's first poll answers everything queued for u3 at once: only the marker.
        connectIm(server.issueToken("u3"));
        awaitReceived(1);
        assertEquals("marker", ((TextMessage) received.get(0).getContent()).getContent());
        assertEquals(1, received.size());
        assertEquals(RongIMClient.ErrorCode.NOT_IN_GROUP,
                send(Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("intruder"))).error);
        client.logout();

        received.clear();
        connectIm(server.issueToken("u2"));
        Message in = awaitReceived(1).get(0);
        assertEquals(Conversation.ConversationType.GROUP, in.getConversationType());
        assertEquals("g1", in.getTargetId());
        assertEquals("u1", in.getSenderUserId());
    }

    @Test
    public void fileIsUploadedAndTheReceiverGetsItsAddress() throws Exception {
        File file = File.createTempFile("report", ".txt");
        byte[] bytes = "quarterly numbers".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        connectIm(server.issueToken("u1"));
        Message sent = send(Message.obtain("u2", PRIVATE, FileMessage.obtain(Uri.fromFile(file)))).value;
        Uri url = ((FileMessage) sent.getContent()).getFileUrl();
        try (InputStream in = new URL(url.toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            assertArrayEquals(bytes, out.toByteArray());
        }
        client.logout();

        connectIm(server.issueToken("u2"));
        FileMessage got = (FileMessage) awaitReceived(1).get(0).getContent();
        assertEquals(url, got.getFileUrl());
        assertEquals(file.getName(), got.getName());
        assertNull(got.getLocalPath());
    }

    @Test
    public void unknownTokenIsRefused() throws Exception {
        assertEquals("error " + RongIMClient.ErrorCode.TOKEN_INCORRECT, connectIm("no-such-token"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT, client.getCurrentConnectionStatus());
    }

    private Sent send(Message message) throws Exception {
        Sent sent = new Sent();
        if (message.getContent() instanceof FileMessage) {
            client.sendMediaMessage(message, null, null, sent);
        } else {
            client.sendMessage(message, null, null, sent);
        }
        return sent.await();
    }

    private Conversation conversation(String targetId) throws Exception {
        for (Conversation c : WithStandInServer.<List<Conversation>>askIm(cb -> client.getConversationList(cb, PRIVATE))) {
            if (c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        throw new AssertionError("no conversation with " + targetId);
    }

    private List<Message> awaitReceived(int count) throws Exception {
        waitUntil(() -> received.size() >= count);
        return received;
    }
}
