/*
 * Records finished calls and lists them back, all on the background runner. insertCallLog adds one
 * row per call to the detail table and points the participants' summary row at it. The summary key
 * is the sorted, comma-joined participant ids, so the same people in any order share one entry.
 * getCallLogs joins each summary row to the call it points at, newest call first. Neither method
 * reports a database error to its caller.
 */
package cn.rongcloud.rce.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.lib.calllog.CallLogDetailInfo;
import cn.rongcloud.rce.lib.calllog.CallLogInfo;
import cn.rongcloud.rce.lib.calllog.CallStatus;
import cn.rongcloud.rce.lib.calllog.CallType;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * The call log, in the user's database: every call in t_call_log_detail, and one entry per set of
 * participants in t_call_log (its uid is their sorted ids), pointing at the latest call.
 */
public class CallLogTask extends ITask {
    /**
     * Built eagerly when the class loads; every caller shares this one object through getInstance.
     */
    private static final CallLogTask INSTANCE = new CallLogTask();

    private CallLogTask() {
    }

    public static CallLogTask getInstance() {
        return INSTANCE;
    }

    /** Keeps the call and makes it the latest of its participants' entry. */
    public void insertCallLog(final CallLogInfo callLog, final CallLogDetailInfo detail) {
        // There is no callback, so the caller cannot learn when the rows are written or whether
        // they were.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DbHelper dbHelper = getDbHelper();
                // With no DbHelper the call is dropped without any signal.
                if (dbHelper == null) {
                    return;
                }
                // The ids are copied so the sort below leaves the caller's list in its given
                // order. A null list becomes an empty one, which gives the empty string as uid.
                List<String> ids = callLog.getParticipantIds() == null ? new ArrayList<String>()
                        : new ArrayList<>(callLog.getParticipantIds());
                // Sorting makes the key independent of order: participants ["b","a","c"] and
                // ["c","b","a"] both give uid "a,b,c" and so share one entry.
                Collections.sort(ids);
                String uid = TextUtils.join(",", ids);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The detail insert and the entry update share one transaction, so if the entry
                // write throws, the new detail row is rolled back as well.
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("uid", uid);
                    values.put("call_type", detail.getType().getValue());
                    values.put("call_status", detail.getStatus().getValue());
                    values.put("start_time", detail.getStartTime());
                    values.put("duration", detail.getDuration());
                    // insert returns the new row's id, and the entry stores it as detail_id so the
                    // join in getCallLogs can find this call.
                    long detailId = db.insert(DbHelper.TABLE_NAME_CALL_LOG_DETAIL, null, values);
                    // INSERT OR REPLACE overwrites a row whose unique key conflicts, so the
                    // initiator and participants kept are those of the latest call.
                    // participant_ids keeps the list in its given, unsorted order as JSON.
                    db.execSQL("INSERT OR REPLACE INTO " + DbHelper.TABLE_NAME_CALL_LOG
                                    + " (uid, initiator, participant_ids, detail_id) VALUES (?, ?, ?, ?)",
                            new Object[]{uid, callLog.getInitiator(), RceHttpClient.GSON.toJson(callLog.getParticipantIds()), detailId});
                    // Without this mark, endTransaction in the finally block would roll back both
                    // writes.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /** The entries, the one with the latest call first, each with that call. */
    public void getCallLogs(final SimpleResultCallback<List<CallLogInfo>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<CallLogInfo> result = new ArrayList<>();
                DbHelper dbHelper = getDbHelper();
                if (dbHelper == null) {
                    // With no database the callback still succeeds, with an empty list; this
                    // method never calls onFail.
                    callback.onSuccess(result);
                    return;
                }
                // The inner join drops any entry whose detail_id matches no detail row. Sorting on
                // the joined start_time puts the entry with the most recent call first.
                Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT l.initiator, l.participant_ids, d.call_type, "
                        + "d.call_status, d.start_time, d.duration FROM " + DbHelper.TABLE_NAME_CALL_LOG + " l JOIN "
                        + DbHelper.TABLE_NAME_CALL_LOG_DETAIL + " d ON d._id = l.detail_id ORDER BY d.start_time DESC", null);
                try {
                    while (cursor.moveToNext()) {
                        CallLogDetailInfo detail = new CallLogDetailInfo();
                        // The stored number is used as an index into values(). It reads back right
                        // only where getValue() equals the constant's position, and a number
                        // outside the array throws.
                        detail.setType(CallType.values()[cursor.getInt(2)]);
                        detail.setStatus(CallStatus.values()[cursor.getInt(3)]);
                        detail.setStartTime(cursor.getLong(4));
                        detail.setDuration(cursor.getLong(5));
                        CallLogInfo callLog = new CallLogInfo();
                        callLog.setInitiator(cursor.getString(0));
                        // Gson turns the stored text "null" into a null array, and that becomes an
                        // empty list. Arrays.asList gives a fixed-size list.
                        String[] ids = RceHttpClient.GSON.fromJson(cursor.getString(1), String[].class);
                        callLog.setParticipantIds(ids == null ? new ArrayList<String>() : Arrays.asList(ids));
                        // The entry's status is that of its latest call.
                        callLog.setStatus(detail.getStatus());
                        callLog.setDetail(detail);
                        result.add(callLog);
                    }
                } finally {
                    // The cursor is closed in finally, even when a row fails to map.
                    cursor.close();
                }
                // The callback runs on the background runner's thread, not on the caller's.
                callback.onSuccess(result);
            }
        });
    }
}
