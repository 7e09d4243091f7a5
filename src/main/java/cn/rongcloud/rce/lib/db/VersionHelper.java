/*
 * Stores and reads one version number per service type in table t_version, keyed by the enum
 * constant's name. Reads return -1 when the type has no row. Writes replace the stored value for
 * that type and skip a version of 0. The asynchronous getVersion runs the same query as the
 * synchronous one on the handler's thread and reports through the callback.
 */
package cn.rongcloud.rce.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import cn.rongcloud.rce.lib.SimpleResultCallback;

public class VersionHelper {
    /**
     * Runs the query on the calling thread and returns -1 when no row matches the type's name.
     */
    public static long getVersion(SQLiteOpenHelper dbHelper, ServiceType serviceType) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT version from t_version where serviceType = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{serviceType.name()});
        long version = -1;
        if (cursor.moveToFirst()) {
            version = cursor.getLong(cursor.getColumnIndex("version"));
        }
        cursor.close();
        return version;
    }

    /**
     * Each constant's name() is the key stored in t_version, so renaming a constant loses access
     * to its stored version.
     */
    public static enum  ServiceType {
        FAV_GROUP,
        STAR_STAFF,
        STAFF_ALIAS,
        CONVERSATION,
        DEPARTMENT,
        DEPARTMENT_MEMBER,
        STAFF,
        FRIEND,
        FRIEND_REQUEST,
        COMPANY_VERSION,
        PUBLIC_SERVICE

    }

    public static void setVersion(SQLiteOpenHelper dbHelper, ServiceType serviceType, long version) {
        if (version == 0) {
            // version 为 0 时，不更新本地版本号
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of failing.
        String sql = "INSERT OR REPLACE INTO t_version(serviceType, version) VALUES(?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, serviceType.name());
        statement.bindLong(2, version);
        statement.executeInsert();
        statement.close();
    }

    /**
     * With a handler, the query and the callback run on the handler's thread, and a missing row
     * reports -1.
     */
    public static void getVersion(final SQLiteOpenHelper dbHelper,
                                  final ServiceType serviceType,
                                  Handler dbHandler,
                                  final SimpleResultCallback<Long> callback) {
        if (dbHandler != null) {
            dbHandler.post(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String sql = "SELECT version from t_version where serviceType = ? ";
                    Cursor cursor = db.rawQuery(sql, new String[]{serviceType.name()});
                    long version = -1;
                    if (cursor.moveToFirst()) {
                        version = cursor.getLong(cursor.getColumnIndex("version"));
                    }
                    cursor.close();
                    callback.onSuccess(version);
                }
            });
        } else {
            // Without a handler the database is not read, and -1 is reported at once on the
            // caller's thread, the same as for a missing row.
            callback.onSuccess(-1L);
        }
    }
}
