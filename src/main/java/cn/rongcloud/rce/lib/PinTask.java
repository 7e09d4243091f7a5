/*
 * Each public method hands its work to runInBackground, calls the server through RceHttpClient,
 * stores the answer in the local tables and only then answers the callback. Sending, confirming
 * and commenting return a single server object, and one() wraps it so the same keepers that store
 * whole lists can store it. Storing a DING message always goes through keepPins, which writes the
 * message row and its receivers together. Reads of lists go to the server first and then answer
 * from the database, so a network failure still returns the last stored rows, while any other
 * server error goes straight to onFail. Every database step is skipped when getDbHelper gives
 * null.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.PinCommentInfo;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.PinReceiverInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * DING messages: sent to receivers through the server, which tells them (and tells the sender of
 * each confirmation) with a PinNotifyMessage. The received ones are kept in t_pin_inbox, the sent
 * ones in t_pin_outbox, who received them and who confirmed in t_pin_receiver, the comments in
 * t_pin_comment. Lists come from the server and from the database when it cannot be reached.
 */
public class PinTask extends ITask {
    private static final PinTask INSTANCE = new PinTask();

    /** Received (inbox) or sent (outbox) DING messages. */
    public enum PinMessageType {
        INCOMING(1),
        OUTGOING(2);

        private final int value;

        PinMessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private PinTask() {
    }

    public static PinTask getInstance() {
        return INSTANCE;
    }

    public void sendPinMessage(final String content, final List<String> receiverIds,
                               final SimpleResultCallback<PinMessageInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("content", content);
                body.add("receiver_ids", jsonIds(receiverIds));
                try {
                    JsonObject pin = RceHttpClient.post("pins", body).getAsJsonObject();
                    keepPins(PinMessageType.OUTGOING, false, one(pin));
                    // Reads back the row that keepPins just wrote, so the result matches what
                    // getPinMessages will list. The list is empty when there is no database.
                    List<PinMessageInfo> sent = pinsFromDb(PinMessageType.OUTGOING, UserTask.string(pin, "id"));
                    // Falls back to the server's JSON when no stored row exists, for example when
                    // getDbHelper gave null.
                    callback.onSuccess(!sent.isEmpty() ? sent.get(0) : new PinMessageInfo(UserTask.string(pin, "id"),
                            UserTask.string(pin, "creator_id"), UserTask.string(pin, "content"),
                            pin.get("send_dt").getAsLong(), pin.get("confirmed").getAsBoolean(),
                            pin.get("un_confirm_count").getAsInt(), pin.get("comment_count").getAsInt()));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The received or sent DING messages, newest first. */
    public void getPinMessages(final PinMessageType type, final SimpleResultCallback<List<PinMessageInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // With replace true, the whole inbox or outbox table is cleared and refilled
                    // with the server's list inside one transaction.
                    keepPins(type, true, RceHttpClient.get(type == PinMessageType.INCOMING ? "pins/inbox" : "pins/outbox")
                            .getAsJsonArray());
                } catch (RceHttpClient.RceException e) {
                    // Only NETWORK_ERROR falls through to the stored rows. Any other code ends the
                    // call with onFail and never reaches onSuccess.
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                // Reached after a successful store or a network failure. Rows come newest first by
                // send_dt.
                callback.onSuccess(pinsFromDb(type, null));
            }
        });
    }

    /** Who received the DING message and whether they confirmed it. */
    public void getPinReceivers(final String pinId, final SimpleResultCallback<List<PinReceiverInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // keepReceivers deletes this message's receiver rows and inserts the server's,
                    // so the query below sees exactly the server's set.
                    keepReceivers(pinId, RceHttpClient.get("pins/" + Uri.encode(pinId) + "/receivers").getAsJsonArray());
                } catch (RceHttpClient.RceException e) {
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                List<PinReceiverInfo> result = new ArrayList<>();
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    // Because the rows were deleted and then inserted in array order, ordering by
                    // rowid reproduces the server's order.
                    Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT user_id, confirmed, confirm_dt FROM "
                            + "t_pin_receiver WHERE pin_uid = ? ORDER BY rowid", new String[]{pinId});
                    while (cursor.moveToNext()) {
                        result.add(new PinReceiverInfo(cursor.getString(0), cursor.getInt(1) == 1, cursor.getLong(2)));
                    }
                    cursor.close();
                }
                // Returns an empty list, not a failure, when there is no database.
                callback.onSuccess(result);
            }
        });
    }

    /** The user (a receiver) confirms the DING message; its sender is told. */
    public void confirmPinMessage(final String pinId, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server answers with the confirmed message. It is stored in the inbox
                    // without replace, so other inbox rows stay and only this row and its
                    // receivers are rewritten.
                    keepPins(PinMessageType.INCOMING, false,
                            one(RceHttpClient.post("pins/" + Uri.encode(pinId) + "/confirm", null)));
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    public void addPinComment(final String pinId, final String content, final SimpleResultCallback<PinCommentInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("content", content);
                try {
                    // get(0) cannot fail: one() gives a one-element array, and keepComments adds
                    // each parsed comment to its result even without a database.
                    callback.onSuccess(keepComments(pinId, one(RceHttpClient.post("pins/" + Uri.encode(pinId) + "/comments", body)),
                            false).get(0));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The comments on the DING message, oldest first. */
    public void getPinComments(final String pinId, final SimpleResultCallback<List<PinCommentInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // On success the callback gets the server's list in the server's order, not a
                    // database read. Replace true first drops this message's stored comments.
                    callback.onSuccess(keepComments(pinId,
                            RceHttpClient.get("pins/" + Uri.encode(pinId) + "/comments").getAsJsonArray(), true));
                } catch (RceHttpClient.RceException e) {
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                    List<PinCommentInfo> result = new ArrayList<>();
                    DbHelper dbHelper = getDbHelper();
                    if (dbHelper != null) {
                        // The offline fallback lists the comments oldest first by create_dt.
                        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT uid, user_id, content, create_dt "
                                + "FROM t_pin_comment WHERE pin_uid = ? ORDER BY create_dt", new String[]{pinId});
                        while (cursor.moveToNext()) {
                            result.add(new PinCommentInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                    cursor.getLong(3)));
                        }
                        cursor.close();
                    }
                    callback.onSuccess(result);
                }
            }
        });
    }

    // ---------------------------------------------------------------- database

    private static JsonArray one(JsonElement element) {
        // Wraps one server object so keepPins and keepComments can store it like a list.
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String table(PinMessageType type) {
        return type == PinMessageType.INCOMING ? DbHelper.TABLE_NAME_PIN_INBOX : DbHelper.TABLE_NAME_PIN_OUTBOX;
    }

    /** Keeps the server's DING messages (all of the box's, with replace) and their receivers. */
    private void keepPins(PinMessageType type, boolean replace, JsonArray pins) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction commits the clearing and the refill together. Any exception while
        // reading the JSON skips setTransactionSuccessful, so endTransaction rolls everything
        // back.
        db.beginTransaction();
        try {
            if (replace) {
                // Clears every row of the box table; receiver rows are left to keepReceivers.
                db.delete(table(type), null, null);
            }
            for (JsonElement element : pins) {
                JsonObject pin = element.getAsJsonObject();
                String id = UserTask.string(pin, "id");
                // delayed and send_sms are always 0, and create_dt gets the send_dt value. A row
                // that conflicts on a unique column is replaced instead of added again.
                db.execSQL("INSERT OR REPLACE INTO " + table(type) + " (uid, creator_uid, content, create_dt, send_dt, "
                        + "confirm_dt, delayed, confirmed, send_sms, comment_count, un_confirm_count) "
                        + "VALUES (?, ?, ?, ?, ?, ?, 0, ?, 0, ?, ?)", new Object[]{id, UserTask.string(pin, "creator_id"),
                        UserTask.string(pin, "content"), pin.get("send_dt").getAsLong(), pin.get("send_dt").getAsLong(),
                        pin.get("confirm_dt").getAsLong(), pin.get("confirmed").getAsBoolean() ? 1 : 0,
                        pin.get("comment_count").getAsInt(), pin.get("un_confirm_count").getAsInt()});
                // keepReceivers gets the same writable database from the helper, so its writes
                // belong to this transaction.
                keepReceivers(id, pin.getAsJsonArray("receivers"));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the message's receiver set: receivers missing from the new array are dropped, and
     * an empty array leaves none.
     */
    private void keepReceivers(String pinId, JsonArray receivers) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(DbHelper.TABLE_NAME_PIN_RECEIVER, "pin_uid = ?", new String[]{pinId});
        for (JsonElement element : receivers) {
            JsonObject receiver = element.getAsJsonObject();
            db.execSQL("INSERT INTO t_pin_receiver (user_id, pin_uid, confirmed, confirm_dt) VALUES (?, ?, ?, ?)",
                    new Object[]{UserTask.string(receiver, "user_id"), pinId,
                            receiver.get("confirmed").getAsBoolean() ? 1 : 0, receiver.get("confirm_dt").getAsLong()});
        }
    }

    /**
     * Builds the result from the JSON whether or not a database exists. The caller always gets one
     * comment per array element, in array order.
     */
    private List<PinCommentInfo> keepComments(String pinId, JsonArray comments, boolean replace) {
        List<PinCommentInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null && replace) {
            dbHelper.getWritableDatabase().delete(DbHelper.TABLE_NAME_PIN_COMMENT, "pin_uid = ?", new String[]{pinId});
        }
        for (JsonElement element : comments) {
            JsonObject json = element.getAsJsonObject();
            PinCommentInfo comment = new PinCommentInfo(UserTask.string(json, "id"), UserTask.string(json, "user_id"),
                    UserTask.string(json, "content"), json.get("create_dt").getAsLong());
            if (dbHelper != null) {
                dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO t_pin_comment (uid, user_id, pin_uid, "
                        + "content, create_dt) VALUES (?, ?, ?, ?, ?)", new Object[]{comment.getId(), comment.getUserId(),
                        pinId, comment.getContent(), comment.getCreateDt()});
            }
            result.add(comment);
        }
        return result;
    }

    /** The box's DING messages (only the one with the id, when given), newest first. */
    private List<PinMessageInfo> pinsFromDb(PinMessageType type, String pinId) {
        List<PinMessageInfo> result = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return result;
        }
        // A null pinId gives no selection, so every row of the box is returned; a given id narrows
        // the result to at most the rows with that uid.
        Cursor cursor = dbHelper.getReadableDatabase().query(table(type), new String[]{"uid", "creator_uid", "content",
                        "send_dt", "confirmed", "un_confirm_count", "comment_count"}, pinId == null ? null : "uid = ?",
                pinId == null ? null : new String[]{pinId}, null, null, "send_dt DESC");
        while (cursor.moveToNext()) {
            // confirmed is stored as 1 or 0, so only 1 reads as true.
            result.add(new PinMessageInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4) == 1, cursor.getInt(5), cursor.getInt(6)));
        }
        cursor.close();
        return result;
    }
}
