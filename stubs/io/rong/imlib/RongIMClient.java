/* Stand-in for the IM SDK (not served by any registry): the instant-messaging client. It connects to the IM
 * server (the /im routes of the server named by the "ecloud.server" setting) with the token the app server
 * issued, long-polls it for messages, sends and uploads through it, and keeps the signed-in user's
 * conversations and messages in a database on the device (ImStore). Work runs on one worker thread; every
 * callback and listener is called on the main thread. */
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.common.RLog;
import io.rong.common.SystemUtils;
import io.rong.push.RongPushClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MediaMessageContent;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** How long a typing state lasts, and how often one is sent at most. */
    private static final long TYPING_INTERVAL = 6000;

    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;
    private static TypingStatusListener typingStatusListener;
    private static ReadReceiptListener readReceiptListener;
    /** Listeners of the stand-ins built on this client (the call library), asked before the app's listener. */
    private static final List<OnReceiveMessageListener> interceptors = new CopyOnWriteArrayList<>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-worker");
        t.setDaemon(true);
        return t;
    });
    private final OkHttpClient http = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new ConcurrentHashMap<>();
    /** Bumped by every connect and disconnect; a poller whose session is over stops. */
    private final AtomicInteger session = new AtomicInteger();
    /** Conversation key to the users typing there (main thread only). */
    private final Map<String, Map<String, TypingMessage.TypingStatus>> typing = new HashMap<>();
    /** Conversation key to when this user last sent a typing state (worker only). */
    private final Map<String, Long> typingSent = new HashMap<>();
    private Handler mainHandler;
    private Context context;
    private String appKey;
    private volatile String server;
    private volatile String token;
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile Call pollCall;
    /** The signed-in user's database (worker only). */
    private ImStore store;
    /** The folder of the open store: the user's, in the files of the app the client was set up with. */
    private File storeDir;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        init(context, null);
    }

    /** Keeps the application context, registers the built-in message types and starts the UI's image loader. */
    public static void init(Context context, String appKey) {
        // Given no app key, the stub falls back to "default"; the SDK's init(Context) instead
        // reads the key from the RONG_CLOUD_APP_KEY meta-data in the app manifest.
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.appKey = appKey == null || appKey.isEmpty() ? "default" : appKey;
        INSTANCE.mainHandler = new Handler(Looper.getMainLooper());
        for (Class<? extends MessageContent> type : Arrays.asList(TextMessage.class, ImageMessage.class, FileMessage.class,
                VoiceMessage.class, LocationMessage.class, RichContentMessage.class, RecallNotificationMessage.class,
                PublicServiceRichContentMessage.class, PublicServiceMultiRichContentMessage.class)) {
            registerMessageType(type);
        }
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(INSTANCE.context));
        }
    }

    /** Lets messages of this type (named by its @MessageTag, decoded by its (byte[]) constructor) be received. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        INSTANCE.messageTypes.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** For the stand-ins built on this client: sees each received message first; returning true keeps it from
     * the app's listener (e.g. call signalling). */
    public static void addReceiveInterceptor(OnReceiveMessageListener interceptor) {
        interceptors.add(interceptor);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    /** Signs in to the IM server with the token; onSuccess gets the user id. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = INSTANCE;
        if (client.context == null) {
            throw new IllegalStateException("RongIMClient.init was not called");
        }
        final int mine = client.session.incrementAndGet();
        client.cancelPoll();
        client.worker.execute(() -> client.doConnect(token, callback, mine));
        return client;
    }

    /** Stops receiving; the local data stays readable. */
    public void disconnect() {
        session.incrementAndGet();
        cancelPoll();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Disconnects and forgets the signed-in user. */
    public void logout() {
        disconnect();
        worker.execute(() -> {
            closeStore();
            token = null;
            server = null;
            currentUserId = null;
        });
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // The stub ignores pushData here and in the two send methods below and sends only
        // pushContent, while the SDK passes pushData on with the push notification.
        send(message, pushContent, new Sender(callback, null));
    }

    /** Uploads the picture at the message's local uri, then sends the message with the picture's address. */
    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        send(message, pushContent, new Sender(null, callback));
    }

    /** Uploads the file at the message's local path (reporting progress), then sends it with the file's address. */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        send(message, pushContent, new Sender(callback, null));
    }

    /** Replaces a sent message by a recall notice, for every side of the conversation. */
    public void recallMessage(final Message message, String pushContent, final ResultCallback<RecallNotificationMessage> callback) {
        worker.execute(() -> {
            try {
                JSONObject r = request("POST", "/im/recall", json(new JSONObject().put("uid", message.getUId())), false);
                MessageContent notice = decode(r.getString("object_name"), r.getString("content"));
                message.setContent(notice);
                if (store != null && message.getMessageId() > 0) {
                    store.update(message);
                }
                success(callback, (RecallNotificationMessage) notice);
            } catch (ImException e) {
                fail(callback, e.code);
            } catch (JSONException | RuntimeException e) {
                fail(callback, ErrorCode.SERVER_ERROR);
            }
        });
    }

    /** Tells the other side of a private conversation (in a group: the senders) that its messages until timestamp were read. */
    public void sendReadReceiptMessage(final Conversation.ConversationType type, final String targetId, final long timestamp) {
        worker.execute(() -> {
            try {
                request("POST", "/im/read_receipt", json(new JSONObject().put("conversation_type", type.name())
                        .put("target_id", targetId).put("timestamp", timestamp)), false);
            } catch (ImException | JSONException e) {
                RLog.w(TAG, "read receipt not sent: " + e);
            }
        });
    }

    /** Tells the other side that this user is composing a message of that object name (at most every 6 s). */
    public void sendTypingStatus(final Conversation.ConversationType type, final String targetId, final String typingContentType) {
        worker.execute(() -> {
            String key = type.getValue() + ":" + targetId;
            Long last = typingSent.get(key);
            long now = System.currentTimeMillis();
            if (last != null && now - last < TYPING_INTERVAL) {
                return;
            }
            typingSent.put(key, now);
            try {
                request("POST", "/im/typing", json(new JSONObject().put("conversation_type", type.name())
                        .put("target_id", targetId).put("typing_content_type", typingContentType)), false);
            } catch (ImException | JSONException e) {
                RLog.w(TAG, "typing status not sent: " + e);
            }
        });
    }

    /** Messages of the conversation from the server, newest first, sent before dateTime (0: the latest). */
    public void getRemoteHistoryMessages(final Conversation.ConversationType type, final String targetId, final long dateTime,
                                         final int count, final ResultCallback<List<Message>> callback) {
        worker.execute(() -> {
            try {
                JSONObject r = request("GET", "/im/history?conversation_type=" + type.name() + "&target_id=" + Uri.encode(targetId)
                        + "&before=" + dateTime + "&count=" + count, null, false);
                JSONArray array = r.getJSONArray("messages");
                List<Message> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Message m = fromServer(array.getJSONObject(i));
                    if (m == null) {
                        continue;
                    }
                    Message stored = store != null ? store.byUid(m.getUId()) : null;
                    if (stored == null && store != null && (flag(m.getContent()) & MessageTag.ISPERSISTED) != 0) {
                        store.insert(m, false);
                    }
                    list.add(stored != null ? stored : m);
                }
                success(callback, list);
            } catch (ImException e) {
                fail(callback, e.code);
            } catch (JSONException e) {
                fail(callback, ErrorCode.SERVER_ERROR);
            }
        });
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, final Conversation.ConversationType... types) {
        local(callback, s -> s.conversations(types));
    }

    /** Local messages of the conversation, newest first, older than oldestMessageId (-1: from the latest). */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId, final int oldestMessageId,
                                   final int count, ResultCallback<List<Message>> callback) {
        local(callback, s -> s.history(type, targetId, null, oldestMessageId, count));
    }

    /** As above, only messages of that object name (e.g. "RC:FileMsg"). */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId, final String objectName,
                                   final int oldestMessageId, final int count, ResultCallback<List<Message>> callback) {
        local(callback, s -> s.history(type, targetId, objectName, oldestMessageId, count));
    }

    public void deleteMessages(final int[] messageIds, ResultCallback<Boolean> callback) {
        local(callback, s -> {
            s.delete(messageIds);
            return true;
        });
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId, ResultCallback<Boolean> callback) {
        local(callback, s -> {
            s.clear(type, targetId);
            return true;
        });
    }

    public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId, ResultCallback<Boolean> callback) {
        local(callback, s -> {
            s.clearUnread(type, targetId);
            return true;
        });
    }

    /** Takes the conversation off the list; its messages stay. */
    public void removeConversation(final Conversation.ConversationType type, final String targetId, ResultCallback<Boolean> callback) {
        local(callback, s -> {
            s.removeConversation(type, targetId);
            return true;
        });
    }

    public void setConversationToTop(final Conversation.ConversationType type, final String targetId, final boolean isTop,
                                     ResultCallback<Boolean> callback) {
        local(callback, s -> {
            s.setTop(type, targetId, isTop);
            return true;
        });
    }

    public void setConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
                                                  final Conversation.ConversationNotificationStatus notificationStatus,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        local(callback, s -> {
            s.setNotificationStatus(type, targetId, notificationStatus);
            return notificationStatus;
        });
    }

    /** Keeps a local note on the message (e.g. "Open"); it is not sent anywhere. */
    public void setMessageExtra(final int messageId, final String extra, ResultCallback<Boolean> callback) {
        local(callback, s -> {
            s.setExtra(messageId, extra);
            return true;
        });
    }

    /** Conversations of those types with messages of those object names containing the keyword. */
    public void searchConversations(final String keyword, final Conversation.ConversationType[] conversationTypes,
                                    final String[] objectNames, ResultCallback<List<SearchConversationResult>> callback) {
        local(callback, s -> {
            List<SearchConversationResult> results = new ArrayList<>();
            for (Object[] row : s.searchConversations(keyword, conversationTypes, objectNames)) {
                results.add(new SearchConversationResult((Conversation) row[0], (Integer) row[1]));
            }
            return results;
        });
    }

    /** Messages of the conversation containing the keyword, newest first; count 0: all, beginTime 0: until now. */
    public void searchMessages(final Conversation.ConversationType type, final String targetId, final String keyword,
                               final int count, final long beginTime, ResultCallback<List<Message>> callback) {
        local(callback, s -> s.search(type, targetId, keyword, count, beginTime));
    }

    public void setPushLanguage(final PushLanguage language, OperationCallback callback) {
        // The stub keeps push language, content display and quiet hours only in this device's
        // shared preferences for the signed-in user, while the SDK stores these settings on the
        // server, where they shape the pushes the server sends.
        setting(callback, e -> e.putString("push_language", language.name()));
    }

    public void getPushLanguage(ResultCallback<PushLanguage> callback) {
        local(callback, s -> PushLanguage.valueOf(prefs().getString("push_language", PushLanguage.ZH_CN.name())));
    }

    /** Whether pushed notifications show the message content. */
    public void setPushContentShowStatus(final boolean show, OperationCallback callback) {
        setting(callback, e -> e.putBoolean("push_content_show", show));
    }

    public void getPushContentShowStatus(ResultCallback<Boolean> callback) {
        local(callback, s -> prefs().getBoolean("push_content_show", true));
    }

    /** No notifications from startTime ("HH:MM:SS") for spanMinutes each day. */
    public void setNotificationQuietHours(final String startTime, final int spanMinutes, OperationCallback callback) {
        setting(callback, e -> e.putString("quiet_start", startTime).putInt("quiet_span", spanMinutes));
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        setting(callback, e -> e.remove("quiet_start").remove("quiet_span"));
    }

    // ---- connection and receiving

    private void doConnect(String newToken, ConnectCallback callback, int mine) {
        String base = System.getProperty("ecloud.server");
        if (base == null || base.isEmpty()) {
            setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            fail(callback, ErrorCode.NET_UNAVAILABLE);
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        try {
            server = base;
            token = newToken;
            JSONObject r = request("POST", "/im/connect", json(new JSONObject().put("token", newToken)), false);
            String userId = r.getString("user_id");
            if (session.get() != mine) {
                return;
            }
            File dir = new File(context.getFilesDir(), appKey + File.separator + userId);
            if (!dir.equals(storeDir)) {
                closeStore();
                store = new ImStore(this, dir);
                storeDir = dir;
            }
            currentUserId = userId;
            long seq = prefs().getLong("seq", 0);
            final long since = seq > r.optLong("seq") ? 0 : seq;
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            Thread poller = new Thread(() -> poll(mine, since), "im-poll");
            poller.setDaemon(true);
            poller.start();
            success(callback, userId);
        } catch (ImException e) {
            token = null;
            setStatus(e.code == ErrorCode.TOKEN_INCORRECT ? ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT
                    : ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            fail(callback, e.code);
        } catch (JSONException e) {
            setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            fail(callback, ErrorCode.SERVER_ERROR);
        }
    }

    /** Asks the server again and again for this user's events after seq; it answers as soon as there are some. */
    private void poll(final int mine, long seq) {
        while (session.get() == mine) {
            try {
                JSONObject r = request("GET", "/im/poll?since=" + seq, null, true);
                final JSONArray events = r.getJSONArray("events");
                final long next = r.getLong("seq");
                seq = next;
                if (session.get() == mine) {
                    setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                worker.execute(() -> {
                    if (session.get() == mine) {
                        handle(events);
                        prefs().edit().putLong("seq", next).apply();
                    }
                });
            } catch (ImException | JSONException e) {
                if (session.get() != mine) {
                    return;
                }
                if (e instanceof ImException && ((ImException) e).code == ErrorCode.TOKEN_INCORRECT) {
                    setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                    return;
                }
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void handle(JSONArray events) {
        final List<Message> received = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            final JSONObject e = events.optJSONObject(i);
            final Conversation.ConversationType type = type(e.optString("conversation_type"));
            final String targetId = e.optString("target_id");
            switch (e.optString("kind")) {
                case "message":
                    Message m = fromServer(e);
                    int flag = m != null ? flag(m.getContent()) : 0;
                    if (m == null || (flag & MessageTag.ISPERSISTED) != 0 && store.hasUid(m.getUId())) {
                        break;
                    }
                    if ((flag & MessageTag.ISPERSISTED) != 0) {
                        store.insert(m, (flag & MessageTag.ISCOUNTED) != 0 && m.getMessageDirection() == Message.MessageDirection.RECEIVE);
                    }
                    received.add(m);
                    break;
                case "recall":
                    Message old = store.byUid(e.optString("uid"));
                    MessageContent notice = decode(e.optString("object_name"), e.optString("content"));
                    if (old != null && notice != null) {
                        old.setContent(notice);
                        store.update(old);
                    }
                    for (Message r : received) {
                        if (notice != null && r.getUId().equals(e.optString("uid"))) {
                            r.setContent(notice);
                        }
                    }
                    break;
                case "read_receipt":
                    store.markRead(type, targetId, e.optLong("timestamp"));
                    break;
                case "read_receipt_response":
                    final Message read = store.byUid(e.optString("uid"));
                    JSONObject by = e.optJSONObject("read_by");
                    if (read != null && by != null) {
                        read.setReadReceiptInfo(new ReadReceiptInfo());
                        for (java.util.Iterator<String> k = by.keys(); k.hasNext(); ) {
                            String reader = k.next();
                            read.getReadReceiptInfo().getRespondUserIdList().put(reader, by.optLong(reader));
                        }
                        store.update(read);
                        mainHandler.post(() -> {
                            if (readReceiptListener != null) {
                                readReceiptListener.onMessageReceiptResponse(read);
                            }
                        });
                    }
                    break;
                case "typing":
                    final TypingMessage.TypingStatus typingStatus = new TypingMessage.TypingStatus(e.optString("sender_id"),
                            e.optString("typing_content_type"), e.optLong("sent_time"));
                    mainHandler.post(() -> onTyping(type, targetId, typingStatus));
                    break;
                default:
                    RLog.w(TAG, "unknown event " + e);
            }
        }
        if (!received.isEmpty()) {
            mainHandler.post(() -> {
                for (int i = 0; i < received.size(); i++) {
                    if (intercepted(received.get(i), received.size() - 1 - i)) {
                        continue;
                    }
                    if (receiveMessageListener != null) {
                        receiveMessageListener.onReceived(received.get(i), received.size() - 1 - i);
                    }
                    // The stub's quiet hours only hold back this local notification for a
                    // background app; the SDK applies quiet hours on the server side.
                    if (SystemUtils.isInBackground(context) && !inQuietHours()) {
                        RongPushClient.messageArrived(context, received.get(i));
                    }
                }
            });
        }
    }

    /** Whether now falls in the quiet hours set with setNotificationQuietHours (a span may pass midnight). */
    private boolean inQuietHours() {
        String start = prefs().getString("quiet_start", null);
        if (start == null || start.length() < 5) {
            return false;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        int from = Integer.parseInt(start.substring(0, 2)) * 60 + Integer.parseInt(start.substring(3, 5));
        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        return (minute - from + 24 * 60) % (24 * 60) < prefs().getInt("quiet_span", 0);
    }

    private static boolean intercepted(Message message, int left) {
        for (OnReceiveMessageListener interceptor : interceptors) {
            if (interceptor.onReceived(message, left)) {
                return true;
            }
        }
        return false;
    }

    private void onTyping(Conversation.ConversationType type, String targetId, final TypingMessage.TypingStatus typingStatus) {
        final String key = type.getValue() + ":" + targetId;
        Map<String, TypingMessage.TypingStatus> users = typing.get(key);
        if (users == null) {
            users = new LinkedHashMap<>();
            typing.put(key, users);
        }
        users.put(typingStatus.getUserId(), typingStatus);
        notifyTyping(type, targetId, users.values());
        mainHandler.postDelayed(() -> {
            Map<String, TypingMessage.TypingStatus> now = typing.get(key);
            if (now != null && now.get(typingStatus.getUserId()) == typingStatus) {
                now.remove(typingStatus.getUserId());
                notifyTyping(type, targetId, now.values());
            }
        }, TYPING_INTERVAL);
    }

    private static void notifyTyping(Conversation.ConversationType type, String targetId, Collection<TypingMessage.TypingStatus> users) {
        if (typingStatusListener != null) {
            typingStatusListener.onTypingStatusChanged(type, targetId, new ArrayList<>(users));
        }
    }

    /** A message as the server describes it ({uid, conversation_type, target_id, sender_id, object_name, content,
     * sent_time}); null when its type isn't registered. */
    private Message fromServer(JSONObject e) {
        MessageContent content = decode(e.optString("object_name"), e.optString("content", null));
        if (content == null) {
            RLog.w(TAG, "message of an unregistered type dropped: " + e.optString("object_name"));
            return null;
        }
        Message m = new Message();
        m.setUId(e.optString("uid"));
        m.setConversationType(type(e.optString("conversation_type")));
        m.setTargetId(e.optString("target_id"));
        m.setSenderUserId(e.optString("sender_id"));
        boolean mine = m.getSenderUserId().equals(currentUserId);
        m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        if (!mine && content instanceof MediaMessageContent) {
            ((MediaMessageContent) content).setLocalPath(null);
        }
        m.setContent(content);
        m.setSentStatus(Message.SentStatus.SENT);
        m.setSentTime(e.optLong("sent_time"));
        m.setReceivedTime(System.currentTimeMillis());
        return m;
    }

    /** The content of a registered type decoded from its JSON, or null. */
    MessageContent decode(String objectName, String json) {
        Class<? extends MessageContent> type = messageTypes.get(objectName);
        if (type == null || json == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) json.getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            RLog.e(TAG, "can't decode " + objectName, e);
            return null;
        }
    }

    private static int flag(MessageContent content) {
        MessageTag tag = content != null ? content.getClass().getAnnotation(MessageTag.class) : null;
        return tag != null ? tag.flag() : 0;
    }

    private static Conversation.ConversationType type(String name) {
        try {
            return Conversation.ConversationType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Conversation.ConversationType.NONE;
        }
    }

    // ---- sending

    private void send(final Message m, final String pushContent, final Sender sender) {
        worker.execute(() -> {
            if (store == null || token == null) {
                m.setSentStatus(Message.SentStatus.FAILED);
                mainHandler.post(() -> sender.error(m, ErrorCode.NOT_CONNECTED));
                return;
            }
            m.setSenderUserId(currentUserId);
            m.setMessageDirection(Message.MessageDirection.SEND);
            m.setSentStatus(Message.SentStatus.SENDING);
            m.setSentTime(System.currentTimeMillis());
            final boolean persisted = (flag(m.getContent()) & MessageTag.ISPERSISTED) != 0;
            if (persisted) {
                if (m.getMessageId() > 0 && store.byId(m.getMessageId()) != null) {
                    store.update(m);
                } else {
                    store.insert(m, false);
                }
            }
            mainHandler.post(() -> sender.attached(m));
            try {
                upload(m, sender);
                JSONObject body = new JSONObject().put("conversation_type", m.getConversationType().name())
                        .put("target_id", m.getTargetId()).put("object_name", m.getObjectName())
                        .put("content", new String(m.getContent().encode(), StandardCharsets.UTF_8)).putOpt("push_content", pushContent);
                JSONObject r = request("POST", "/im/send", json(body), false);
                m.setUId(r.getString("uid"));
                m.setSentTime(r.getLong("sent_time"));
                m.setSentStatus(Message.SentStatus.SENT);
                if (persisted) {
                    store.update(m);
                }
                mainHandler.post(() -> sender.success(m));
            } catch (ImException | JSONException | IOException e) {
                final ErrorCode code = e instanceof ImException ? ((ImException) e).code : ErrorCode.PARAMETER_ERROR;
                m.setSentStatus(Message.SentStatus.FAILED);
                if (persisted) {
                    store.update(m);
                }
                mainHandler.post(() -> sender.error(m, code));
            }
        });
    }

    /** A media content with a local file and no address yet: uploads the file and keeps the returned address. */
    private void upload(final Message m, final Sender sender) throws ImException, JSONException, IOException {
        if (!(m.getContent() instanceof MediaMessageContent)) {
            return;
        }
        MediaMessageContent media = (MediaMessageContent) m.getContent();
        Uri local = media.getLocalPath();
        if (media.getMediaUrl() != null || local == null) {
            return;
        }
        final byte[] data = read(local);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return data.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                int reported = -1;
                for (int off = 0; off < data.length || reported < 0; ) {
                    int n = Math.min(8192, data.length - off);
                    sink.write(data, off, n);
                    off += n;
                    final int percent = data.length == 0 ? 100 : (int) (off * 100L / data.length);
                    if (percent != reported) {
                        reported = percent;
                        mainHandler.post(() -> sender.progress(m, percent));
                    }
                }
            }
        };
        String name = local.getLastPathSegment() != null ? local.getLastPathSegment() : "file";
        JSONObject r = request("POST", "/im/upload?name=" + Uri.encode(name), body, false);
        media.setMediaUrl(Uri.parse(r.getString("url")));
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("can't open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---- plumbing

    private interface Job<T> {
        T run(ImStore store) throws Exception;
    }

    private interface Edit {
        void apply(SharedPreferences.Editor editor);
    }

    /** Runs a job on the local database on the worker and answers the callback on the main thread. */
    private <T> void local(final ResultCallback<T> callback, final Job<T> job) {
        worker.execute(() -> {
            if (store == null) {
                fail(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
            try {
                success(callback, job.run(store));
            } catch (Exception e) {
                RLog.e(TAG, "local operation failed", e);
                fail(callback, ErrorCode.UNKNOWN);
            }
        });
    }

    /** Changes a setting of the signed-in user, kept on the device. */
    private void setting(final OperationCallback callback, final Edit edit) {
        local(callback == null ? null : new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        }, s -> {
            SharedPreferences.Editor editor = prefs().edit();
            edit.apply(editor);
            editor.apply();
            return null;
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("im_" + appKey + "_" + currentUserId, Context.MODE_PRIVATE);
    }

    private void closeStore() {
        if (store != null) {
            store.close();
            store = null;
            storeDir = null;
        }
    }

    private void cancelPoll() {
        Call call = pollCall;
        if (call != null) {
            call.cancel();
        }
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status != newStatus) {
            status = newStatus;
            mainHandler.post(() -> {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(newStatus);
                }
            });
        }
    }

    private <T> void success(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            mainHandler.post(() -> callback.onSuccess(value));
        }
    }

    private void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback != null) {
            mainHandler.post(() -> callback.onError(code));
        }
    }

    private static RequestBody json(JSONObject body) {
        return RequestBody.create(JSON, body.toString());
    }

    /** Calls the IM server as the signed-in user; an error answer becomes an ImException with its ErrorCode. */
    private JSONObject request(String method, String path, RequestBody body, boolean isPoll) throws ImException {
        Request.Builder builder = new Request.Builder().url(server + path).method(method, body);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        Call call = http.newCall(builder.build());
        if (isPoll) {
            pollCall = call;
        }
        try (Response response = call.execute()) {
            String text = response.body() != null ? response.body().string() : "";
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (!response.isSuccessful()) {
                throw new ImException(ErrorCode.of(response.code(), json.optInt("code")));
            }
            return json;
        } catch (IOException e) {
            throw new ImException(ErrorCode.NET_UNAVAILABLE);
        } catch (JSONException e) {
            throw new ImException(ErrorCode.SERVER_ERROR);
        }
    }

    private static final class ImException extends Exception {
        final ErrorCode code;

        ImException(ErrorCode code) {
            super(code.getMessage());
            this.code = code;
        }
    }

    /** Hands the progress of one send to whichever callback the caller gave. */
    private static final class Sender {
        private final IRongCallback.ISendMessageCallback callback;
        private final SendImageMessageCallback imageCallback;

        Sender(IRongCallback.ISendMessageCallback callback, SendImageMessageCallback imageCallback) {
            this.callback = callback;
            this.imageCallback = imageCallback;
        }

        void attached(Message m) {
            if (callback != null) {
                callback.onAttached(m);
            } else if (imageCallback != null) {
                imageCallback.onAttached(m);
            }
        }

        void progress(Message m, int percent) {
            if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(m, percent);
            } else if (imageCallback != null) {
                imageCallback.onProgress(m, percent);
            }
        }

        void success(Message m) {
            if (callback != null) {
                callback.onSuccess(m);
            } else if (imageCallback != null) {
                imageCallback.onSuccess(m);
            }
        }

        void error(Message m, ErrorCode code) {
            if (callback != null) {
                callback.onError(m, code);
            } else if (imageCallback != null) {
                imageCallback.onError(m, code);
            }
        }
    }

    // ---- nested types

    public enum ErrorCode {
        /**
         * The set of codes and their numbers belong to the stub alone; the SDK's ErrorCode has
         * many more constants, with other values.
         */
        UNKNOWN(-1, "unknown error"),
        NET_UNAVAILABLE(1001, "the IM server can't be reached"),
        NOT_CONNECTED(1002, "not connected to the IM server"),
        TOKEN_INCORRECT(1003, "the token is unknown or expired"),
        PARAMETER_ERROR(1004, "invalid parameter"),
        NOT_IN_GROUP(1005, "not a member of the group"),
        NOT_PERMITTED(1006, "not permitted"),
        MESSAGE_NOT_FOUND(1007, "no such message"),
        SERVER_ERROR(1008, "the IM server failed");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        /** The code the server's answer names, else one after its HTTP status. */
        static ErrorCode of(int httpStatus, int code) {
            for (ErrorCode c : values()) {
                if (c.value == code) {
                    return c;
                }
            }
            switch (httpStatus) {
                case 401:
                    return TOKEN_INCORRECT;
                case 403:
                    return NOT_PERMITTED;
                case 400:
                case 404:
                    return PARAMETER_ERROR;
                default:
                    return SERVER_ERROR;
            }
        }
    }

    public enum PushLanguage {
        ZH_CN, EN_US
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the signed-in user id; an unknown token fails with TOKEN_INCORRECT. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of the same batch follow. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * The stub has only these five states; the SDK's ConnectionStatus has more of them,
             * such as being kicked offline by another client.
             */
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    /** Told when more members of a group have read one of this user's messages (the message carries who and when). */
    public interface ReadReceiptListener {
        void onMessageReceiptResponse(Message message);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId,
                                   Collection<TypingMessage.TypingStatus> typingStatusSet);
    }
}
