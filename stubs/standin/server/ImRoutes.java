/* Stand-in server (see StandInServer): the IM server. It signs clients in with the IM token the app server's
 * login issued, keeps a queue of events per user (messages, recalls, read receipts, typing states; each with a
 * sequence number) that clients long-poll, delivers sent messages (PRIVATE: the target and the sender's other
 * sessions; GROUP: the group's members in data.groups[].member_ids; others: the target), keeps every message for
 * the history, and stores uploaded files. Error answers carry the IM client's ErrorCode values. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

public final class ImRoutes {
    private static final int TOKEN_INCORRECT = 1003;
    private static final int PARAMETER_ERROR = 1004;
    private static final int NOT_IN_GROUP = 1005;
    private static final int NOT_PERMITTED = 1006;
    private static final int MESSAGE_NOT_FOUND = 1007;
    /** How long a poll waits for an event. */
    private static final long HOLD_MS = 25000;
    /** How long a typing state is worth delivering. */
    private static final long TYPING_TTL_MS = 10000;
    private static final Map<StandInServer, ImRoutes> SERVERS = Collections.synchronizedMap(new HashMap<StandInServer, ImRoutes>());

    private final StandInServer server;
    /** User id to that user's events, in sequence order (guarded by this). */
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    /** Every message sent, oldest first (guarded by this). */
    private final List<JsonObject> log = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The server's own accounts that read what is sent to them (robots, public services). */
    private final List<Reader> readers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private long seq;
    private long lastTime;

    private ImRoutes(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        ImRoutes im = new ImRoutes(s);
        SERVERS.put(s, im);
        s.route("POST", "/im/connect", im::connect);
        s.route("GET", "/im/poll", im::poll);
        s.route("POST", "/im/send", im::send);
        s.route("POST", "/im/recall", im::recall);
        s.route("POST", "/im/read_receipt", im::readReceipt);
        s.route("POST", "/im/typing", im::typing);
        s.route("GET", "/im/history", im::history);
        s.route("POST", "/im/upload", im::upload);
        s.route("GET", "/im/files/([^/]+)", im::file);
    }

    /**
     * Sends a message on the server's own account (e.g. a group notice) to those users, as a server does.
     * conversationType is a name such as "PRIVATE", "GROUP" or "SYSTEM"; contentJson the encoded content.
     */
    public static void deliver(StandInServer s, String fromUserId, String conversationType, String targetId, String objectName,
                               String contentJson, Collection<String> toUserIds) {
        SERVERS.get(s).post(fromUserId, conversationType, targetId, objectName, contentJson, toUserIds, null);
        SERVERS.get(s).read(fromUserId, conversationType, targetId, objectName, contentJson);
    }

    /** A server account's reader of the messages sent to it. */
    public interface Reader {
        void read(String fromUserId, String conversationType, String targetId, String objectName, JsonObject content);
    }

    /** The reader sees every message sent after this (outside the IM server's lock), and answers as it likes. */
    static void addReader(StandInServer s, Reader reader) {
        SERVERS.get(s).readers.add(reader);
    }

    private void read(String from, String type, String target, String objectName, String content) {
        if (readers.isEmpty()) {
            return;
        }
        JsonObject parsed = new com.google.gson.JsonParser().parse(content).getAsJsonObject();
        for (Reader reader : readers) {
            reader.read(from, type, target, objectName, parsed);
        }
    }

    /** The messages of that kind sent so far, oldest first (copies). */
    static List<JsonObject> sent(StandInServer s, String objectName) {
        ImRoutes im = SERVERS.get(s);
        List<JsonObject> list = new ArrayList<>();
        synchronized (im) {
            for (JsonObject record : im.log) {
                if (objectName.equals(str(record, "object_name"))) {
                    list.add(record.deepCopy());
                }
            }
        }
        return list;
    }

    private Object connect(Req r) {
        String token = r.body().has("token") ? r.body().get("token").getAsString() : r.token();
        String user = server.userOf(token);
        if (user == null || server.expired(token)) {
            throw new Fail(401, StandInServer.error(TOKEN_INCORRECT, "unknown or expired token"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user);
        synchronized (this) {
            o.addProperty("seq", seq);
        }
        return o;
    }

    /** The user's events after ?since= (leaving out those the asking session caused); waits until there is one. */
    private Object poll(Req r) throws InterruptedException {
        String user = r.user();
        String token = r.token();
        long since = r.param("since") != null ? Long.parseLong(r.param("since")) : 0;
        long deadline = System.currentTimeMillis() + HOLD_MS;
        synchronized (this) {
            while (true) {
                JsonArray events = new JsonArray();
                long last = since;
                long now = System.currentTimeMillis();
                for (JsonObject e : queue(user)) {
                    long n = e.get("seq").getAsLong();
                    if (n <= since) {
                        continue;
                    }
                    last = n;
                    if (token.equals(str(e, "from_session")) || e.has("expires") && e.get("expires").getAsLong() < now) {
                        continue;
                    }
                    JsonObject copy = e.deepCopy();
                    copy.remove("from_session");
                    copy.remove("expires");
                    events.add(copy);
                }
                if (events.size() > 0 || now >= deadline) {
                    JsonObject o = new JsonObject();
                    o.add("events", events);
                    o.addProperty("seq", last);
                    return o;
                }
                wait(deadline - now);
            }
        }
    }

    private Object send(Req r) {
        String user = r.user();
        JsonObject b = r.body();
        String type = str(b, "conversation_type");
        String target = str(b, "target_id");
        String objectName = str(b, "object_name");
        String content = str(b, "content");
        if (type == null || target == null || objectName == null || content == null) {
            throw new Fail(400, StandInServer.error(PARAMETER_ERROR, "conversation_type, target_id, object_name and content are needed"));
        }
        Collection<String> to;
        if ("GROUP".equals(type)) {
            List<String> members = members(target);
            if (members == null) {
                throw new Fail(404, StandInServer.error(PARAMETER_ERROR, "no group " + target));
            }
            if (!members.contains(user)) {
                throw new Fail(403, StandInServer.error(NOT_IN_GROUP, "not a member of group " + target));
            }
            to = members;
        } else {
            to = new LinkedHashSet<>(Arrays.asList(target, user));
        }
        JsonObject record = post(user, type, target, objectName, content, to, r.token());
        read(user, type, target, objectName, content);
        JsonObject o = new JsonObject();
        o.add("uid", record.get("uid"));
        o.add("sent_time", record.get("sent_time"));
        synchronized (this) {
            o.addProperty("seq", seq);
        }
        return o;
    }

    /** The sender turns a message into a recall notice, for everyone it went to. */
    private synchronized Object recall(Req r) {
        String user = r.user();
        String uid = str(r.body(), "uid");
        JsonObject record = null;
        for (JsonObject m : log) {
            if (m.get("uid").getAsString().equals(uid)) {
                record = m;
            }
        }
        if (record == null) {
            throw new Fail(404, StandInServer.error(MESSAGE_NOT_FOUND, "no message " + uid));
        }
        if (!user.equals(str(record, "sender_id"))) {
            throw new Fail(403, StandInServer.error(NOT_PERMITTED, "only the sender can recall a message"));
        }
        long time = time();
        JsonObject notice = new JsonObject();
        notice.addProperty("operatorId", user);
        notice.addProperty("recallTime", time);
        notice.add("originalObjectName", record.get("object_name"));
        record.addProperty("object_name", "RC:RcNtf");
        record.addProperty("content", notice.toString());
        for (JsonElement u : record.getAsJsonArray("to")) {
            JsonObject e = view(record, u.getAsString());
            e.addProperty("kind", "recall");
            if (u.getAsString().equals(user)) {
                e.addProperty("from_session", r.token());
            }
            enqueue(u.getAsString(), e);
        }
        notifyAll();
        JsonObject o = new JsonObject();
        o.addProperty("recall_time", time);
        o.add("object_name", record.get("object_name"));
        o.add("content", record.get("content"));
        return o;
    }

    /**
     * In a private conversation: tells the other side that the reader has read its messages until timestamp. In a
     * group: each other member's message until timestamp that the reader hasn't read yet gets the reader in its
     * read_by, and its sender a "read_receipt_response" event naming the message and everyone who has read it.
     */
    private synchronized Object readReceipt(Req r) {
        String user = r.user();
        JsonObject b = r.body();
        if ("GROUP".equals(str(b, "conversation_type")) && str(b, "target_id") != null) {
            long until = b.has("timestamp") ? b.get("timestamp").getAsLong() : time();
            for (JsonObject m : log) {
                if (!"GROUP".equals(str(m, "conversation_type")) || !str(b, "target_id").equals(str(m, "target_id"))
                        || user.equals(str(m, "sender_id")) || m.get("sent_time").getAsLong() > until) {
                    continue;
                }
                if (!m.has("read_by")) {
                    m.add("read_by", new JsonObject());
                }
                if (m.getAsJsonObject("read_by").has(user)) {
                    continue;
                }
                m.getAsJsonObject("read_by").addProperty(user, time());
                JsonObject e = view(m, str(m, "sender_id"));
                e.addProperty("kind", "read_receipt_response");
                e.add("read_by", m.get("read_by").deepCopy());
                enqueue(str(m, "sender_id"), e);
            }
            notifyAll();
        } else if ("PRIVATE".equals(str(b, "conversation_type")) && str(b, "target_id") != null) {
            JsonObject e = new JsonObject();
            e.addProperty("kind", "read_receipt");
            e.addProperty("conversation_type", "PRIVATE");
            e.addProperty("target_id", user);
            e.addProperty("timestamp", b.has("timestamp") ? b.get("timestamp").getAsLong() : time());
            enqueue(str(b, "target_id"), e);
            notifyAll();
        }
        return new JsonObject();
    }

    /** In a private conversation: tells the other side that the user is composing a message. */
    private synchronized Object typing(Req r) {
        String user = r.user();
        JsonObject b = r.body();
        if ("PRIVATE".equals(str(b, "conversation_type")) && str(b, "target_id") != null) {
            long now = System.currentTimeMillis();
            JsonObject e = new JsonObject();
            e.addProperty("kind", "typing");
            e.addProperty("conversation_type", "PRIVATE");
            e.addProperty("target_id", user);
            e.addProperty("sender_id", user);
            e.addProperty("typing_content_type", str(b, "typing_content_type"));
            e.addProperty("sent_time", now);
            e.addProperty("expires", now + TYPING_TTL_MS);
            enqueue(str(b, "target_id"), e);
            notifyAll();
        }
        return new JsonObject();
    }

    /** The user's messages of a conversation, newest first, sent before ?before= (0: the latest), at most ?count=. */
    private synchronized Object history(Req r) {
        String user = r.user();
        String type = r.param("conversation_type");
        String target = r.param("target_id");
        long before = r.param("before") != null ? Long.parseLong(r.param("before")) : 0;
        int count = r.param("count") != null ? Integer.parseInt(r.param("count")) : 20;
        JsonArray messages = new JsonArray();
        for (int i = log.size() - 1; i >= 0 && messages.size() < count; i--) {
            JsonObject m = log.get(i);
            boolean visible = m.getAsJsonArray("to").contains(new JsonPrimitive(user));
            if (visible && String.valueOf(type).equals(str(m, "conversation_type")) && String.valueOf(target).equals(targetFor(m, user))
                    && (before <= 0 || m.get("sent_time").getAsLong() < before)) {
                messages.add(view(m, user));
            }
        }
        JsonObject o = new JsonObject();
        o.add("messages", messages);
        return o;
    }

    /** Keeps the request body as a file (?name= names it) and answers its address. */
    private Object upload(Req r) {
        r.user();
        String name = r.param("name") != null ? r.param("name").replaceAll("[^A-Za-z0-9._-]", "_") : "file";
        String key = UUID.randomUUID().toString().replace("-", "") + "-" + name;
        files.put(key, r.raw);
        JsonObject o = new JsonObject();
        o.addProperty("url", server.baseUrl() + "/im/files/" + key);
        return o;
    }

    private Object file(Req r) {
        byte[] data = files.get(r.group(1));
        if (data == null) {
            throw new Fail(404, StandInServer.error(404, "no file " + r.group(1)));
        }
        return data;
    }

    private synchronized JsonObject post(String from, String type, String target, String objectName, String content,
                                         Collection<String> to, String session) {
        JsonObject record = new JsonObject();
        record.addProperty("uid", UUID.randomUUID().toString());
        record.addProperty("conversation_type", type);
        record.addProperty("target_id", target);
        record.addProperty("sender_id", from);
        record.addProperty("object_name", objectName);
        record.addProperty("content", content);
        record.addProperty("sent_time", time());
        JsonArray recipients = new JsonArray();
        for (String u : new LinkedHashSet<>(to)) {
            recipients.add(u);
        }
        record.add("to", recipients);
        log.add(record);
        for (JsonElement u : recipients) {
            JsonObject e = view(record, u.getAsString());
            e.addProperty("kind", "message");
            if (session != null && u.getAsString().equals(from)) {
                e.addProperty("from_session", session);
            }
            enqueue(u.getAsString(), e);
        }
        notifyAll();
        return record;
    }

    /** The message as that user sees it: outside groups the conversation's target is the other side. */
    private static JsonObject view(JsonObject record, String user) {
        JsonObject e = new JsonObject();
        for (String key : new String[]{"uid", "conversation_type", "sender_id", "object_name", "content", "sent_time"}) {
            e.add(key, record.get(key));
        }
        e.addProperty("target_id", targetFor(record, user));
        return e;
    }

    private static String targetFor(JsonObject record, String user) {
        return "GROUP".equals(str(record, "conversation_type")) || user.equals(str(record, "sender_id"))
                ? str(record, "target_id") : str(record, "sender_id");
    }

    private void enqueue(String user, JsonObject event) {
        event.addProperty("seq", ++seq);
        queue(user).add(event);
    }

    private List<JsonObject> queue(String user) {
        List<JsonObject> queue = queues.get(user);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(user, queue);
        }
        return queue;
    }

    /** Now, but later than every time given before, so messages keep their order. */
    private long time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The member ids of the group in the server's data, or null when there is no such group. */
    private List<String> members(String groupId) {
        JsonArray groups = server.data.has("groups") ? server.data.getAsJsonArray("groups") : new JsonArray();
        for (JsonElement g : groups) {
            if (groupId.equals(str(g.getAsJsonObject(), "id"))) {
                List<String> ids = new ArrayList<>();
                JsonArray members = g.getAsJsonObject().getAsJsonArray("member_ids");
                for (int i = 0; members != null && i < members.size(); i++) {
                    ids.add(members.get(i).getAsString());
                }
                return ids;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
