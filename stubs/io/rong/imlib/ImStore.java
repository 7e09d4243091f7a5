/* Stand-in for the IM SDK (not served by any registry): the signed-in user's conversations and messages on the
 * device, one SQLite database per user (files/<appKey>/<userId>/storage). Used from the client's worker thread
 * only. */
package io.rong.imlib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;

final class ImStore {
    private static final String COLUMNS = "m.id, m.uid, m.conversation_type, m.target_id, m.sender_id, m.direction, "
            + "m.object_name, m.content, m.sent_status, m.received_status, m.sent_time, m.received_time, m.extra, m.read_by";

    private final SQLiteDatabase db;
    private final RongIMClient client;

    ImStore(RongIMClient client, File dir) {
        this.client = client;
        dir.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "storage"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                + "conversation_type INTEGER, target_id TEXT, sender_id TEXT, direction TEXT, object_name TEXT, "
                + "content TEXT, search_text TEXT, sent_status TEXT, received_status INTEGER DEFAULT 0, "
                + "sent_time INTEGER, received_time INTEGER, extra TEXT, read_by TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS messages_conversation ON messages (conversation_type, target_id, sent_time)");
        db.execSQL("CREATE INDEX IF NOT EXISTS messages_uid ON messages (uid)");
        db.execSQL("CREATE TABLE IF NOT EXISTS conversations (conversation_type INTEGER, target_id TEXT, "
                + "unread_count INTEGER DEFAULT 0, latest_message_id INTEGER DEFAULT -1, is_top INTEGER DEFAULT 0, "
                + "notification_status INTEGER DEFAULT 1, sort_time INTEGER DEFAULT 0, "
                + "PRIMARY KEY (conversation_type, target_id))");
    }

    void close() {
        db.close();
    }

    /** Stores a message (giving it its message id) and updates its conversation; counted adds one unread. */
    void insert(Message m, boolean counted) {
        long id = db.insert("messages", null, values(m));
        m.setMessageId((int) id);
        ensureConversation(m.getConversationType(), m.getTargetId());
        String[] key = key(m.getConversationType(), m.getTargetId());
        db.execSQL("UPDATE conversations SET latest_message_id = ?, sort_time = ? WHERE conversation_type = ? AND target_id = ? "
                + "AND sort_time <= ?", new Object[]{id, m.getSentTime(), key[0], key[1], m.getSentTime()});
        if (counted) {
            db.execSQL("UPDATE conversations SET unread_count = unread_count + 1 WHERE conversation_type = ? AND target_id = ?", key);
        }
    }

    void update(Message m) {
        db.update("messages", values(m), "id = ?", new String[]{String.valueOf(m.getMessageId())});
    }

    boolean hasUid(String uid) {
        return count("SELECT COUNT(*) FROM messages WHERE uid = ?", uid) > 0;
    }

    Message byId(int id) {
        List<Message> list = messages("SELECT " + COLUMNS + " FROM messages m WHERE m.id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    Message byUid(String uid) {
        List<Message> list = messages("SELECT " + COLUMNS + " FROM messages m WHERE m.uid = ?", uid);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Newest first, older than the message oldestId (any when oldestId <= 0), of one object name if given. */
    List<Message> history(Conversation.ConversationType type, String targetId, String objectName, int oldestId, int count) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM messages m WHERE m.conversation_type = ? AND m.target_id = ?");
        args.add(String.valueOf(type.getValue()));
        args.add(targetId);
        if (objectName != null) {
            sql.append(" AND m.object_name = ?");
            args.add(objectName);
        }
        Message oldest = oldestId > 0 ? byId(oldestId) : null;
        if (oldest != null) {
            sql.append(" AND (m.sent_time < ? OR (m.sent_time = ? AND m.id < ?))");
            args.add(String.valueOf(oldest.getSentTime()));
            args.add(String.valueOf(oldest.getSentTime()));
            args.add(String.valueOf(oldestId));
        }
        sql.append(" ORDER BY m.sent_time DESC, m.id DESC LIMIT ?");
        args.add(String.valueOf(count));
        return messages(sql.toString(), args.toArray(new String[0]));
    }

    /** Newest first: messages of the conversation whose searchable words contain the keyword. */
    List<Message> search(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime) {
        String sql = "SELECT " + COLUMNS + " FROM messages m WHERE m.conversation_type = ? AND m.target_id = ? "
                + "AND m.search_text LIKE ? ESCAPE '\\' AND (CAST(? AS INTEGER) <= 0 OR m.sent_time < ?) ORDER BY m.sent_time DESC, m.id DESC LIMIT ?";
        String begin = String.valueOf(beginTime);
        return messages(sql, String.valueOf(type.getValue()), targetId, like(keyword), begin, begin,
                String.valueOf(count > 0 ? count : -1));
    }

    /** Per conversation of those types: how many messages of those object names match, and the newest of them. */
    List<Object[]> searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT conversation_type, target_id, COUNT(*), MAX(id) FROM messages WHERE conversation_type IN ("
                + marks(typeArgs(types, args)) + ") AND object_name IN (" + marks(objectNames.length) + ") "
                + "AND search_text LIKE ? ESCAPE '\\' GROUP BY conversation_type, target_id ORDER BY MAX(sent_time) DESC";
        for (String name : objectNames) {
            args.add(name);
        }
        args.add(like(keyword));
        List<Object[]> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                Conversation conversation = conversation(Conversation.ConversationType.setValue(c.getInt(0)), c.getString(1));
                Message newest = byId(c.getInt(3));
                if (conversation == null || newest == null) {
                    continue;
                }
                conversation.setLatestMessage(newest.getContent());
                conversation.setObjectName(newest.getObjectName());
                conversation.setSentTime(newest.getSentTime());
                result.add(new Object[]{conversation, c.getInt(2)});
            }
        }
        return result;
    }

    void delete(int[] ids) {
        for (int id : ids) {
            Message m = byId(id);
            if (m != null) {
                db.execSQL("DELETE FROM messages WHERE id = ?", new Object[]{id});
                refreshLatest(m.getConversationType(), m.getTargetId());
            }
        }
    }

    /** The unread received messages of the conversation that mention the user (by name or everyone). */
    private int mentioned(Conversation.ConversationType type, String targetId) {
        String[] key = key(type, targetId);
        int n = 0;
        for (Message m : messages("SELECT " + COLUMNS + " FROM messages m WHERE m.conversation_type = ? AND m.target_id = ? "
                + "AND m.direction = 'RECEIVE' AND (m.received_status & 1) = 0", key[0], key[1])) {
            MentionedInfo info = m.getContent() != null ? m.getContent().getMentionedInfo() : null;
            if (info != null && (info.getType() == MentionedInfo.MentionedType.ALL
                    || info.getMentionedUserIdList() != null && info.getMentionedUserIdList().contains(client.getCurrentUserId()))) {
                n++;
            }
        }
        return n;
    }

    void clear(Conversation.ConversationType type, String targetId) {
        String[] key = key(type, targetId);
        db.execSQL("DELETE FROM messages WHERE conversation_type = ? AND target_id = ?", key);
        db.execSQL("UPDATE conversations SET latest_message_id = -1, unread_count = 0 WHERE conversation_type = ? AND target_id = ?", key);
    }

    void clearUnread(Conversation.ConversationType type, String targetId) {
        String[] key = key(type, targetId);
        db.execSQL("UPDATE conversations SET unread_count = 0 WHERE conversation_type = ? AND target_id = ?", key);
        db.execSQL("UPDATE messages SET received_status = received_status | 1 WHERE conversation_type = ? AND target_id = ? "
                + "AND direction = 'RECEIVE'", key);
    }

    /** The other side has read up to timestamp: my sent messages until then become READ. */
    void markRead(Conversation.ConversationType type, String targetId, long timestamp) {
        db.execSQL("UPDATE messages SET sent_status = 'READ' WHERE conversation_type = ? AND target_id = ? AND direction = 'SEND' "
                + "AND sent_status = 'SENT' AND sent_time <= ?", new Object[]{type.getValue(), targetId, timestamp});
    }

    void setExtra(int messageId, String extra) {
        db.execSQL("UPDATE messages SET extra = ? WHERE id = ?", new Object[]{extra, messageId});
    }

    void setTop(Conversation.ConversationType type, String targetId, boolean top) {
        ensureConversation(type, targetId);
        db.execSQL("UPDATE conversations SET is_top = ? WHERE conversation_type = ? AND target_id = ?",
                new Object[]{top ? 1 : 0, type.getValue(), targetId});
    }

    void setNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status) {
        ensureConversation(type, targetId);
        db.execSQL("UPDATE conversations SET notification_status = ? WHERE conversation_type = ? AND target_id = ?",
                new Object[]{status.getValue(), type.getValue(), targetId});
    }

    void removeConversation(Conversation.ConversationType type, String targetId) {
        db.execSQL("DELETE FROM conversations WHERE conversation_type = ? AND target_id = ?", key(type, targetId));
    }

    /** Top ones first, then by latest message time; all types when none are given. */
    List<Conversation> conversations(Conversation.ConversationType... types) {
        List<String> args = new ArrayList<>();
        String where = types != null && types.length > 0 ? " WHERE conversation_type IN (" + marks(typeArgs(types, args)) + ")" : "";
        List<Conversation> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT conversation_type, target_id FROM conversations" + where
                + " ORDER BY is_top DESC, sort_time DESC", args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                list.add(conversation(Conversation.ConversationType.setValue(c.getInt(0)), c.getString(1)));
            }
        }
        return list;
    }

    Conversation conversation(Conversation.ConversationType type, String targetId) {
        try (Cursor c = db.rawQuery("SELECT unread_count, latest_message_id, is_top, notification_status FROM conversations "
                + "WHERE conversation_type = ? AND target_id = ?", key(type, targetId))) {
            if (!c.moveToFirst()) {
                return null;
            }
            Conversation conversation = new Conversation();
            conversation.setConversationType(type);
            conversation.setTargetId(targetId);
            conversation.setUnreadMessageCount(c.getInt(0));
            conversation.setMentionedCount(mentioned(type, targetId));
            conversation.setTop(c.getInt(2) != 0);
            conversation.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(c.getInt(3)));
            Message latest = byId(c.getInt(1));
            if (latest != null) {
                conversation.setLatestMessageId(latest.getMessageId());
                conversation.setLatestMessage(latest.getContent());
                conversation.setObjectName(latest.getObjectName());
                conversation.setSenderUserId(latest.getSenderUserId());
                conversation.setSentTime(latest.getSentTime());
                conversation.setReceivedTime(latest.getReceivedTime());
            }
            return conversation;
        }
    }

    private void refreshLatest(Conversation.ConversationType type, String targetId) {
        String[] key = key(type, targetId);
        long id = -1;
        long time = 0;
        try (Cursor c = db.rawQuery("SELECT id, sent_time FROM messages WHERE conversation_type = ? AND target_id = ? "
                + "ORDER BY sent_time DESC, id DESC LIMIT 1", key)) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
                time = c.getLong(1);
            }
        }
        db.execSQL("UPDATE conversations SET latest_message_id = ?, sort_time = MAX(sort_time, ?) WHERE conversation_type = ? "
                + "AND target_id = ?", new Object[]{id, time, key[0], key[1]});
    }

    private void ensureConversation(Conversation.ConversationType type, String targetId) {
        db.execSQL("INSERT OR IGNORE INTO conversations (conversation_type, target_id) VALUES (?, ?)", key(type, targetId));
    }

    private ContentValues values(Message m) {
        ContentValues v = new ContentValues();
        MessageContent content = m.getContent();
        v.put("uid", m.getUId());
        v.put("conversation_type", m.getConversationType().getValue());
        v.put("target_id", m.getTargetId());
        v.put("sender_id", m.getSenderUserId());
        v.put("direction", m.getMessageDirection().name());
        v.put("object_name", m.getObjectName());
        v.put("content", content != null ? new String(content.encode(), StandardCharsets.UTF_8) : null);
        List<String> words = content != null ? content.getSearchableWord() : null;
        v.put("search_text", words != null ? android.text.TextUtils.join("\n", words) : null);
        v.put("sent_status", m.getSentStatus() != null ? m.getSentStatus().name() : null);
        v.put("received_status", m.getReceivedStatus() != null ? m.getReceivedStatus().getFlag() : 0);
        v.put("sent_time", m.getSentTime());
        v.put("received_time", m.getReceivedTime());
        v.put("extra", m.getExtra());
        v.put("read_by", m.getReadReceiptInfo() != null ? new JSONObject(m.getReadReceiptInfo().getRespondUserIdList()).toString() : null);
        return v;
    }

    private List<Message> messages(String sql, String... args) {
        List<Message> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Message m = new Message();
                m.setMessageId(c.getInt(0));
                m.setUId(c.getString(1));
                m.setConversationType(Conversation.ConversationType.setValue(c.getInt(2)));
                m.setTargetId(c.getString(3));
                m.setSenderUserId(c.getString(4));
                m.setMessageDirection(Message.MessageDirection.valueOf(c.getString(5)));
                m.setObjectName(c.getString(6));
                m.setContent(client.decode(c.getString(6), c.getString(7)));
                m.setSentStatus(c.isNull(8) ? null : Message.SentStatus.valueOf(c.getString(8)));
                m.setReceivedStatus(new Message.ReceivedStatus(c.getInt(9)));
                m.setSentTime(c.getLong(10));
                m.setReceivedTime(c.getLong(11));
                m.setExtra(c.getString(12));
                if (!c.isNull(13)) {
                    m.setReadReceiptInfo(readBy(c.getString(13)));
                }
                list.add(m);
            }
        }
        return list;
    }

    private static ReadReceiptInfo readBy(String json) {
        ReadReceiptInfo info = new ReadReceiptInfo();
        try {
            JSONObject by = new JSONObject(json);
            for (java.util.Iterator<String> k = by.keys(); k.hasNext(); ) {
                String reader = k.next();
                info.getRespondUserIdList().put(reader, by.getLong(reader));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    private int count(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static String[] key(Conversation.ConversationType type, String targetId) {
        return new String[]{String.valueOf(type.getValue()), targetId};
    }

    private static int typeArgs(Conversation.ConversationType[] types, List<String> args) {
        for (Conversation.ConversationType type : types) {
            args.add(String.valueOf(type.getValue()));
        }
        return types.length;
    }

    private static String marks(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String like(String keyword) {
        return "%" + keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }
}
