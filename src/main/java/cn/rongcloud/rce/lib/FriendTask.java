/*
 * Keeps friendships and friend requests on this device in step with the server. After login,
 * onLoginSuccess replaces both local tables with the server's lists. The event handler and the
 * user actions then change single rows through the shared helpers keepRequest, keepFriend,
 * befriend and unfriend. Most public reads fetch from the server first, then answer from the
 * database, falling back to the stored rows only on NETWORK_ERROR. onEvent only receives anything
 * after onInit has registered this object with the default EventBus.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.FriendNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

import io.rong.eventbus.EventBus;

/**
 * Friends: the user's friends (t_friends, their staff info in t_staff) and the friend requests
 * between the user and others (t_friend_request, one row per other user), fetched after a login.
 * The server's FriendNotifyMessage keeps them up to date; it comes over the event bus, where the IM
 * task posts the content of every received message. Asking someone who asked the user first makes
 * the two friends at once; the server then answers FRIEND_ALREADY_CREATED.
 */
public class FriendTask extends ITask {
    /**
     * Built eagerly when the class loads, so the one registered with the event bus is the same
     * object that callers reach through getInstance.
     */
    private static final FriendTask INSTANCE = new FriendTask();

    private FriendTask() {
    }

    public static FriendTask getInstance() {
        return INSTANCE;
    }

    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
        // Registration must come after super.onInit, so the event handler finds the task set up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onLoginSuccess(String currentUserId, StaffInfo myStaffInfo) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Friends are fetched first. If fetchFriends throws, the requests are not
                    // fetched on this login.
                    fetchFriends();
                    fetchRequests();
                } catch (RceHttpClient.RceException e) {
                    // A failed sync is only logged; the tables keep whatever they held before.
                    RceLog.e(TAG, "friend sync failed: " + e.getErrorCode());
                }
            }
        });
    }

    /** The server's word about a request or friendship of the user (a received message). */
    public void onEvent(final FriendNotifyMessage message) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String userId = message.getOperatorId();
                switch (message.getActionType()) {
                    case ACTION_REQUEST:
                        // A request to the user from the operator: it is stored as INVITED and
                        // unread, timed now. It replaces any row this user already had.
                        keepRequest(userId, message.getRequestId(), message.getContent(), FriendStatus.INVITED, false, System.currentTimeMillis());
                        // The count is taken after the insert, so it includes the new request.
                        EventBus.getDefault().post(new Event.FriendRequestEvent(getFriendRequestUnreadCount()));
                        break;
                    case ACTION_ACCEPT:
                        try {
                            // The other side accepted: their staff info is fetched, then the
                            // friendship is stored. On a failure it is only logged, and the
                            // request stays as it was.
                            befriend(userId);
                        } catch (RceHttpClient.RceException e) {
                            RceLog.e(TAG, "new friend not fetched: " + e.getErrorCode());
                        }
                        break;
                    case ACTION_DELETE:
                        // Only the local rows go; the server already knows about the change.
                        unfriend(userId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** As the database has it. */
    public boolean isFriend(String userId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null || userId == null) {
            return false;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT 1 FROM t_friends WHERE uid = ?", new String[]{userId});
        boolean friend = cursor.moveToFirst();
        cursor.close();
        return friend;
    }

    /** As the server has it (kept); the database answers when it cannot be reached. */
    public void isFriend(final String userId, final SimpleResultCallback<Boolean> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // relationship answers from the database on a network error, so onFail here
                    // sees only other errors.
                    callback.onSuccess(relationship(userId).isFriend());
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** As the server has it (the friendship kept); the database answers when it cannot be reached. */
    public void getFriendRelationShip(final String userId, final SimpleResultCallback<FriendRelationship> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(relationship(userId));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The friends as the server has them (kept); from the database when it cannot be reached. */
    public void getFriendList(final SimpleResultCallback<List<StaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Refreshes t_friends; the answer below is always read back from the database.
                    fetchFriends();
                } catch (RceHttpClient.RceException e) {
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                DbHelper dbHelper = getDbHelper();
                // Only friends who also have a t_staff row appear, since the staff info comes from
                // there.
                callback.onSuccess(dbHelper == null ? new ArrayList<StaffInfo>()
                        : UserTask.queryStaff(dbHelper.getReadableDatabase(), "uid IN (SELECT uid FROM t_friends)", null));
            }
        });
    }

    /**
     * The requests between the user and others, the latest first: the server's (kept) when it can
     * be reached, else those the database has.
     */
    public void getFriendRequestList(final SimpleResultCallback<List<FriendRequestInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // On success the table holds exactly the server's requests; on a network error
                    // it keeps its stored rows.
                    fetchRequests();
                } catch (RceHttpClient.RceException e) {
                    if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                        callback.onFail(e.getErrorCode());
                        return;
                    }
                }
                List<FriendRequestInfo> requests = new ArrayList<>();
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT uid, requestId, content, state, read_state, "
                            + "update_dt FROM t_friend_request ORDER BY update_dt DESC, rowid DESC", null);
                    while (cursor.moveToNext()) {
                        requests.add(new FriendRequestInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                                FriendStatus.valueOf(cursor.getInt(3)), cursor.getInt(4) == 1, cursor.getLong(5)));
                    }
                    cursor.close();
                }
                callback.onSuccess(requests);
            }
        });
    }

    /** Friends whose name or alias match, from the database. */
    public void searchFriendsWithName(final String keyword, final SimpleResultCallback<List<SearchStaffInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Only ids in t_friends are searched, and UserTask.searchStaffInList answers the
                // callback.
                UserTask.getInstance().searchStaffInList(keyword, stringsFromDb("SELECT uid FROM t_friends", null), callback);
            }
        });
    }

    /** The user with exactly this mobile number (friend or not); USER_NOT_FOUND when there is none. */
    public void searchFriendsWithMobile(final String mobile, final SimpleResultCallback<FriendInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(RceHttpClient.GSON.fromJson(
                            RceHttpClient.get("friends/search?mobile=" + Uri.encode(mobile)), FriendInfo.class));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Asks the user to be friends, with the words of content. When that user had asked first, the
     * two become friends and the callback fails with FRIEND_ALREADY_CREATED.
     */
    public void inviteFriend(final String userId, final String content, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("user_id", userId);
                body.addProperty("content", content);
                try {
                    JsonObject result = RceHttpClient.post("friends/invite", body).getAsJsonObject();
                    // An outgoing request is stored as INVITE, already read, with the id the
                    // server returns in request_id.
                    keepRequest(userId, UserTask.string(result, "request_id"), content, FriendStatus.INVITE, true, System.currentTimeMillis());
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    // The server made them friends at once, so the friend is stored locally. The
                    // caller is still told FRIEND_ALREADY_CREATED, which must be read as success.
                    if (e.getErrorCode() == RceErrorCode.FRIEND_ALREADY_CREATED) {
                        try {
                            befriend(userId);
                        } catch (RceHttpClient.RceException notFetched) {
                            RceLog.e(TAG, "new friend not fetched: " + notFetched.getErrorCode());
                        }
                    }
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Sets the request's status in the database and marks it seen. */
    public void updateFriendRequestStatus(final String requestId, final FriendStatus status) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DbHelper dbHelper = getDbHelper();
                if (dbHelper != null) {
                    // Only the local row changes. update_dt moves to now, so the request sorts to
                    // the top of the request list.
                    dbHelper.getWritableDatabase().execSQL("UPDATE t_friend_request SET state = ?, read_state = 1, "
                            + "update_dt = ? WHERE requestId = ?", new Object[]{status.getValue(), System.currentTimeMillis(), requestId});
                }
            }
        });
    }

    /** Ends the friendship for both sides. */
    public void deleteFriend(final String userId, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("user_id", userId);
                try {
                    // The server is asked first; local rows are removed only after it succeeds.
                    RceHttpClient.post("friends/delete", body);
                    unfriend(userId);
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Requests to the user that wait for an answer and were not yet seen. */
    public int getFriendRequestUnreadCount() {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return 0;
        }
        // INVITED marks requests made to the user, so the user's own outgoing requests are never
        // counted.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_friend_request WHERE read_state = 0 "
                + "AND state = ?", new String[]{String.valueOf(FriendStatus.INVITED.getValue())});
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /** The file transfer robot of the feature configuration. */
    public void getFileTransferHelperInfo(SimpleResultCallback<UserBasicInfo> callback) {
        // Delegates to UserTask with the robot id from the feature configuration; no database is
        // touched here.
        UserTask.getInstance().getRobotUserInfo(FeatureConfigManager.getInstance().getFileTransferRobotId(), callback);
    }

    // ---------------------------------------------------------------- server and database

    private FriendRelationship relationship(String userId) throws RceHttpClient.RceException {
        JsonObject result;
        try {
            result = RceHttpClient.get("friends/relationship/" + Uri.encode(userId)).getAsJsonObject();
        } catch (RceHttpClient.RceException e) {
            if (e.getErrorCode() != RceErrorCode.NETWORK_ERROR) {
                throw e;
            }
            return new FriendRelationship(isFriend(userId), requestStatusInDb(userId));
        }
        boolean friend = result.get("is_friend").getAsBoolean();
        DbHelper dbHelper = getDbHelper();
        // The local friendship is changed only when it differs from the server's; a stored row
        // that already agrees keeps its time.
        if (dbHelper != null && friend != isFriend(userId)) {
            if (friend) {
                // The friendship is stored with the current time, since this reply carries no
                // friendship time.
                keepFriend(dbHelper.getWritableDatabase(), userId, System.currentTimeMillis());
            } else {
                unfriend(userId);
            }
        }
        return new FriendRelationship(friend, FriendStatus.valueOf(result.get("status").getAsInt()));
    }

    private void fetchFriends() throws RceHttpClient.RceException {
        List<JsonElement> friends = new ArrayList<>();
        // The whole list is fetched before the database is touched, so a network failure leaves
        // t_friends untouched.
        for (JsonElement friend : RceHttpClient.get("friends").getAsJsonArray()) {
            friends.add(friend);
        }
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Everything is deleted and written again in one transaction. Friends the server no
            // longer lists disappear, and a row that fails to parse rolls the whole refresh back.
            db.delete(DbHelper.TABLE_NAME_FRIENDS, null, null);
            for (JsonElement friend : friends) {
                StaffInfo staffInfo = RceHttpClient.GSON.fromJson(friend, StaffInfo.class);
                UserTask.saveStaff(db, staffInfo);
                // The server's friend_dt becomes both the created and the updated time.
                keepFriend(db, staffInfo.getUserId(), friend.getAsJsonObject().get("friend_dt").getAsLong());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the requests with the server's, keeping which of them were seen. */
    private void fetchRequests() throws RceHttpClient.RceException {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        // The seen ids are read before the delete, so the read marks survive the rewrite.
        List<String> seen = stringsFromDb("SELECT requestId FROM t_friend_request WHERE read_state = 1", null);
        // The fetch happens before the delete, so a network failure keeps the stored requests.
        JsonArray requests = RceHttpClient.get("friends/requests").getAsJsonArray();
        dbHelper.getWritableDatabase().delete(DbHelper.TABLE_NAME_FRIEND_REQUEST, null, null);
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            String requestId = UserTask.string(request, "id");
            FriendStatus status = FriendStatus.valueOf(request.get("status").getAsInt());
            keepRequest(UserTask.string(request, "user_id"), requestId, UserTask.string(request, "content"), status,
                    status != FriendStatus.INVITED || seen.contains(requestId), request.get("update_dt").getAsLong());
        }
    }

    /**
     * A new row for a user replaces the old one, and create_dt is reset to time along with
     * update_dt.
     */
    private void keepRequest(String userId, String requestId, String content, FriendStatus status, boolean read, long time) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO t_friend_request (uid, requestId, content, state, "
                    + "read_state, create_dt, update_dt) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{userId, requestId, content, status.getValue(), read ? 1 : 0, time, time});
        }
    }

    /**
     * Returns null with no database or no row for this user.
     */
    private FriendStatus requestStatusInDb(String userId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT state FROM t_friend_request WHERE uid = ?", new String[]{userId});
        FriendStatus status = cursor.moveToFirst() ? FriendStatus.valueOf(cursor.getInt(0)) : null;
        cursor.close();
        return status;
    }

    /**
     * Static and given the database, so fetchFriends can call it inside its transaction. It
     * replaces any existing row for the user.
     */
    private static void keepFriend(SQLiteDatabase db, String userId, long since) {
        db.execSQL("INSERT OR REPLACE INTO t_friends (uid, create_dt, update_dt) VALUES (?, ?, ?)", new Object[]{userId, since, since});
    }

    /** Keeps the new friend (and their staff info), closes the request and tells the app. */
    private void befriend(String userId) throws RceHttpClient.RceException {
        // The staff info is fetched first. If that throws, nothing is stored and no event is
        // posted.
        JsonObject json = RceHttpClient.get("staffs/" + Uri.encode(userId)).getAsJsonObject();
        UserTask.getInstance().keepStaff(json);
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            keepFriend(dbHelper.getWritableDatabase(), userId, System.currentTimeMillis());
            // Every request row with this user becomes ACCEPTED and read, so it drops out of the
            // unread count.
            dbHelper.getWritableDatabase().execSQL("UPDATE t_friend_request SET state = ?, read_state = 1 WHERE uid = ?",
                    new Object[]{FriendStatus.ACCEPTED.getValue(), userId});
        }
        // The app is told with a FriendInfo parsed from the same staff JSON that was stored.
        EventBus.getDefault().post(new Event.FriendInfoEvent(RceHttpClient.GSON.fromJson(json, FriendInfo.class)));
    }

    /**
     * Removes the friendship and any request row with this user, so neither shows in the lists.
     * Nothing happens without a database.
     */
    private void unfriend(String userId) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(DbHelper.TABLE_NAME_FRIENDS, "uid = ?", new String[]{userId});
            db.delete(DbHelper.TABLE_NAME_FRIEND_REQUEST, "uid = ?", new String[]{userId});
        }
    }
}
