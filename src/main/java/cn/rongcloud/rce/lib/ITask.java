package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.RongIMClient;

/**
 * A part of the data layer, registered with TaskManager. TaskManager calls onInit once with the
 * dispatcher; the dispatcher then tells every task about logins, logouts, the IM connection and
 * new feature configurations.
 */
public abstract class ITask {
    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected TaskDispatcher taskDispatcher;

    /** Why the user must log in again. */
    public enum ReLoginType {
        KICKED_BY_OTHER_CLIENT,
        TOKEN_INVALID,
        PASSWORD_CHANGED
    }

    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        this.context = context;
        this.taskDispatcher = taskDispatcher;
    }

    public void onLoginSuccess(String currentUserId, StaffInfo myStaffInfo) {
    }

    public void onLoginFail(RceErrorCode code, LoginInfo loginInfo) {
    }

    protected void onLogout() {
    }

    public void onConnectSuccess(String currentUserId) {
    }

    public void onConnectFail(RongIMClient.ErrorCode rongErrorCode) {
    }

    protected void onRefreshFeatureConfig(ConfigInfo configInfo) {
    }

    /** Runs work on the data layer's background thread. */
    protected void runInBackground(Runnable work) {
        TaskManager.getInstance().getBackgroundHandler().post(work);
    }

    /** The logged-in user's database, or null when nobody is logged in. */
    protected DbHelper getDbHelper() {
        return TaskManager.getInstance().getDbHelper();
    }

    /** The ids as a JSON array for a request body (none when null). */
    protected static JsonArray jsonIds(List<String> ids) {
        JsonArray array = new JsonArray();
        if (ids != null) {
            for (String id : ids) {
                array.add(id);
            }
        }
        return array;
    }

    /** The first column of each row the query finds in the user's database; none when nobody is logged in. */
    protected List<String> stringsFromDb(String sql, String[] args) {
        List<String> values = new ArrayList<>();
        DbHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
            cursor.close();
        }
        return values;
    }
}
