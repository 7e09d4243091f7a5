/*
 * Keeps two flags per conversation, on top and muted, in step with the server. Reads ask the
 * server first, store its answer with keep, then answer from t_conversation. That way a network
 * error still returns the last known flags, while other errors fail. Each setter posts one flag
 * and stores the pair the server sends back. The mute flag lives in the dnd column.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;

import com.google.gson.JsonObject;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

import io.rong.imlib.model.Conversation;

/**
 * The user's per-conversation settings (on top, muted), kept by the server so every device of the
 * user shows them, and in t_conversation.
 */
public class ConversationTask extends ITask {
    /**
     * Built eagerly when the class loads; every caller shares this one object.
     */
    private static final ConversationTask INSTANCE = new ConversationTask();

    private ConversationTask() {
    }

    public static ConversationTask getInstance() {
        return INSTANCE;
    }

    /** The server's settings for the conversation (kept); the database answers when it cannot be reached. */
    public void getConversationInfo(final Conversation.ConversationType type, final String targetId,
                                    final SimpleResultCallback<ConversationInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path is "conversations/" + the numeric conversation type + "/" +
                    // targetId.
                    JsonObject result = RceHttpClient.get("conversations/" + type.getValue() + "/" + targetId).getAsJsonObject();
                    keep(type, targetId, result.get("top").getAsBoolean(), result.get("mute").getAsBoolean());
                } catch (RceHttpClient.RceException e) {
                    // Only a network error falls through to the stored row; any other error is
                    // reported and nothing is read.
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                // fromDb gives null when there is no database or no stored row, and onSuccess then
                // gets null.
                callback.onSuccess(fromDb(type, targetId));
            }
        });
    }

    public void setConversationTop(Conversation.ConversationType type, String targetId, boolean top,
                                   BooleanResultCallback callback) {
        // Sends only the "top" key; the other flag is left for the server to keep.
        change(type, targetId, "top", top, callback);
    }

    public void setConversationMuteStatus(Conversation.ConversationType type, String targetId, boolean mute,
                                          BooleanResultCallback callback) {
        change(type, targetId, "mute", mute, callback);
    }

    private void change(final Conversation.ConversationType type, final String targetId, final String key,
                        final boolean value, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                // The body holds one property, for example {"mute": true}. The server's reply
                // carries both flags.
                body.addProperty(key, value);
                try {
                    JsonObject result = RceHttpClient.post("conversations/" + type.getValue() + "/" + targetId, body)
                            .getAsJsonObject();
                    // The server's values are stored, not the requested one, so the local row
                    // matches the server. A failed post changes nothing locally.
                    keep(type, targetId, result.get("top").getAsBoolean(), result.get("mute").getAsBoolean());
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Writes one row per conversation. top and mute become 1 or 0, and mute goes into the dnd
     * column.
     */
    private void keep(Conversation.ConversationType type, String targetId, boolean top, boolean mute) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO t_conversation (cid, type, top, dnd) VALUES (?, ?, ?, ?)",
                    new Object[]{targetId, type.getValue(), top ? 1 : 0, mute ? 1 : 0});
        }
    }

    private ConversationInfo fromDb(Conversation.ConversationType type, String targetId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT top, dnd FROM t_conversation WHERE cid = ? AND type = ?",
                new String[]{targetId, String.valueOf(type.getValue())});
        // A flag reads true only when the stored value is exactly 1; with no row the result is
        // null.
        ConversationInfo info = cursor.moveToFirst() ? new ConversationInfo(cursor.getInt(0) == 1, cursor.getInt(1) == 1) : null;
        cursor.close();
        return info;
    }
}
