package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call between two clients through the stand-in server: A is this device's call client on the signed-in IM
 * client; B is a second call client whose signals go to the same server over plain HTTP (the IM client is one
 * per device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallFlowTest extends WithStandInServer {
    private String a;
    private String b;
    private final RongCallClient clientA = RongCallClient.getInstance();
    private RongCallClient clientB;
    private HttpSignalling signallingB;
    private final Recorder recA = new Recorder();
    private final Recorder recB = new Recorder();

    @Before
    public void setUp() throws Exception {
        if (!server.data.has("staff") || server.data.getAsJsonArray("staff").size() < 2) {
            server.data.add("staff", new JsonParser().parse("[{\"id\": \"staff1\"}, {\"id\": \"staff2\"}]"));
        }
        a = server.data.getAsJsonArray("staff").get(0).getAsJsonObject().get("id").getAsString();
        b = server.data.getAsJsonArray("staff").get(1).getAsJsonObject().get("id").getAsString();
        RongIMClient.init(RuntimeEnvironment.getApplication(), "test");
        assertEquals(a, connectIm(server.issueToken(a)));
        clientA.setVoIPCallListener(recA);
        clientA.setReceivedCallListener(recA);
        signallingB = new HttpSignalling(server.baseUrl(), server.issueToken(b), b);
        clientB = new RongCallClient(signallingB);
        signallingB.client = clientB;
        clientB.setVoIPCallListener(recB);
        clientB.setReceivedCallListener(recB);
        signallingB.start();
    }

    @After
    public void tearDown() {
        if (clientA.getCallSession() != null) {
            clientA.hangUpCall(clientA.getCallSession().getCallId());
        }
        signallingB.running = false;
        RongIMClient.getInstance().logout();
    }

    @Test
    public void callIsDialledAnsweredAndHungUp() throws Exception {
        String callId = clientA.startCall(Conversation.ConversationType.PRIVATE, b, Collections.singletonList(b),
                RongCallCommon.CallMediaType.AUDIO, null);
        assertEquals(Collections.singletonList("outgoing"), recA.events);
        waitUntil(() -> recA.events.contains("ringing " + b));
        assertEquals(Collections.singletonList("received"), recB.events);
        RongCallSession incoming = clientB.getCallSession();
        assertEquals(callId, incoming.getCallId());
        assertEquals(a, incoming.getCallerUserId());
        assertEquals(a, incoming.getTargetId());
        assertEquals(b, incoming.getSelfUserId());
        assertEquals(RongCallCommon.CallMediaType.AUDIO, incoming.getMediaType());

        clientB.acceptCall(callId);
        assertTrue(recB.events.contains("connected"));
        waitUntil(() -> recA.events.contains("connected"));
        assertEquals(RongCallCommon.CallStatus.CONNECTED, clientA.getCallSession().getParticipantProfileList().get(1).getCallStatus());
        assertTrue(clientA.getCallSession().getActiveTime() > 0);

        clientA.hangUpCall(callId);
        assertEquals("disconnected HANGUP", last(recA));
        assertTrue(recA.ended.getEndTime() >= recA.ended.getActiveTime());
        waitUntil(() -> "disconnected REMOTE_HANGUP".equals(last(recB)));
        assertNull(clientA.getCallSession());
        assertNull(clientB.getCallSession());
    }

    @Test
    public void incomingCallIsRejected() throws Exception {
        String callId = clientB.startCall(Conversation.ConversationType.PRIVATE, a, Collections.singletonList(a),
                RongCallCommon.CallMediaType.VIDEO, null);
        waitUntil(() -> recA.events.contains("received"));
        assertEquals(b, clientA.getCallSession().getInviterUserId());
        waitUntil(() -> recB.events.contains("ringing " + a));
        clientA.hangUpCall(callId);
        assertEquals("disconnected REJECT", last(recA));
        waitUntil(() -> "disconnected REMOTE_REJECT".equals(last(recB)));
    }

    @Test
    public void unansweredCallEndsAfterTheRingTime() throws Exception {
        clientA.startCall(Conversation.ConversationType.PRIVATE, b, Collections.singletonList(b), RongCallCommon.CallMediaType.AUDIO, null);
        waitUntil(() -> recB.events.contains("received"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RongCallClient.RING_TIMEOUT_MS + 1000));
        assertEquals("disconnected REMOTE_NO_RESPONSE", last(recA));
        assertEquals("disconnected NO_RESPONSE", last(recB));
    }

    private static String last(Recorder r) {
        return r.events.get(r.events.size() - 1);
    }

    private static final class Recorder implements IRongCallListener, IRongReceivedCallListener {
        final List<String> events = new ArrayList<>();
        RongCallSession ended;

        @Override
        public void onReceivedCall(RongCallSession callSession) {
            events.add("received");
        }

        @Override
        public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
            events.add("outgoing");
        }

        @Override
        public void onRemoteUserRinging(String userId) {
            events.add("ringing " + userId);
        }

        @Override
        public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
            events.add("invited " + userId);
        }

        @Override
        public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView remoteVideo) {
            events.add("joined " + userId);
        }

        @Override
        public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) {
            events.add("left " + userId);
        }

        @Override
        public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
            events.add("connected");
        }

        @Override
        public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
            ended = callSession;
            events.add("disconnected " + reason);
        }
    }

    /** B's signals: sent with /im/send, received by long-polling /im/poll, handed to B's client on the main thread. */
    private static final class HttpSignalling implements RongCallClient.Signalling {
        private static final String OBJECT_NAME = CallSignalMessage.class.getAnnotation(MessageTag.class).value();
        private final OkHttpClient http = new OkHttpClient();
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String base;
        private final String token;
        private final String user;
        volatile boolean running = true;
        RongCallClient client;

        HttpSignalling(String base, String token, String user) {
            this.base = base;
            this.token = token;
            this.user = user;
        }

        @Override
        public String selfUserId() {
            return user;
        }

        @Override
        public void send(final String userId, final CallSignalMessage signal, final Runnable onFailure) {
            new Thread(() -> {
                try {
                    call(new Request.Builder().url(base + "/im/send").post(RequestBody.create(MediaType.parse("application/json"),
                            new JSONObject().put("conversation_type", "PRIVATE").put("target_id", userId).put("object_name", OBJECT_NAME)
                                    .put("content", new String(signal.encode(), StandardCharsets.UTF_8)).toString())));
                } catch (Exception e) {
                    main.post(onFailure);
                }
            }).start();
        }

        void start() {
            Thread poller = new Thread(() -> {
                long since = 0;
                while (running) {
                    try {
                        JSONObject r = call(new Request.Builder().url(base + "/im/poll?since=" + since));
                        since = r.getLong("seq");
                        JSONArray events = r.getJSONArray("events");
                        for (int i = 0; i < events.length(); i++) {
                            final JSONObject e = events.getJSONObject(i);
                            if (OBJECT_NAME.equals(e.optString("object_name"))) {
                                final CallSignalMessage s = new CallSignalMessage(e.getString("content").getBytes(StandardCharsets.UTF_8));
                                main.post(() -> client.onSignal(e.optString("sender_id"), s, e.optLong("sent_time")));
                            }
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            poller.setDaemon(true);
            poller.start();
        }

        private JSONObject call(Request.Builder request) throws Exception {
            try (Response response = http.newCall(request.header("Authorization", "Bearer " + token).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                return new JSONObject(response.body().string());
            }
        }
    }
}
