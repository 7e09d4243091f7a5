package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * What the device keeps about the session: the account, the logged-in user's id, tokens and own
 * staff info (in the preferences, so they outlive the process), a few app flags, and the search
 * history (in the user's database).
 */
public class CacheTask extends ITask {
    private static final String PREF_NAME = "rce_cache";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String KEY_CODE = "code";
    private static final String KEY_PWD_SECURITY = "pwd_security";
    private static final String KEY_MY_STAFF = "my_staff";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_FIRST_RESET_PWD = "first_reset_pwd_success";
    private static final CacheTask INSTANCE = new CacheTask();

    private StaffInfo myStaffInfo;

    private CacheTask() {
    }

    public static CacheTask getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return TaskManager.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return TaskManager.getInstance().getContext() == null ? null : preferences().getString(key, null);
    }

    /** Keeps what a successful login handed out. */
    void cacheLogin(String account, String userId, String token, String imToken, String code, int pwdSecurity,
                    StaffInfo staffInfo) {
        preferences().edit()
                .putString(KEY_ACCOUNT, account)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_TOKEN, token)
                .putString(KEY_IM_TOKEN, imToken)
                .putString(KEY_CODE, code)
                .putInt(KEY_PWD_SECURITY, pwdSecurity)
                .apply();
        cacheMyStaffInfo(staffInfo);
    }

    synchronized void cacheMyStaffInfo(StaffInfo staffInfo) {
        myStaffInfo = staffInfo;
        preferences().edit().putString(KEY_MY_STAFF, staffInfo == null ? null : RceHttpClient.GSON.toJson(staffInfo)).apply();
    }

    void cachePwdSecurity(int pwdSecurity) {
        preferences().edit().putInt(KEY_PWD_SECURITY, pwdSecurity).apply();
    }

    /** Forgets the session; the account stays so the login screen can offer it again. */
    public void clearAllCache() {
        synchronized (this) {
            myStaffInfo = null;
        }
        preferences().edit()
                .remove(KEY_USER_ID)
                .remove(KEY_TOKEN)
                .remove(KEY_IM_TOKEN)
                .remove(KEY_CODE)
                .remove(KEY_PWD_SECURITY)
                .remove(KEY_MY_STAFF)
                .apply();
    }

    /** A session is kept when there is a user id and a token. */
    public boolean isCacheValid() {
        return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getToken());
    }

    public void isCacheValid(final SimpleResultCallback<Boolean> callback) {
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(isCacheValid());
            }
        });
    }

    public String getAccount() {
        return getString(KEY_ACCOUNT);
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    /** The app server token of the logged-in user. */
    public String getToken() {
        return getString(KEY_TOKEN);
    }

    /** The token for connecting to the IM server. */
    public String getIMToken() {
        return getString(KEY_IM_TOKEN);
    }

    /** The login code handed to the web pages. */
    public String getCode() {
        return getString(KEY_CODE);
    }

    /** The cookie the web pages of the app server take the session from. */
    public String getCookie() {
        String token = getToken();
        return token == null ? null : "rce_token=" + token;
    }

    /** 0 while the user still has the first, given password. */
    public int getPwdSecurity() {
        return TaskManager.getInstance().getContext() == null ? 0 : preferences().getInt(KEY_PWD_SECURITY, 0);
    }

    public synchronized StaffInfo getMyStaffInfo() {
        if (myStaffInfo == null) {
            String json = getString(KEY_MY_STAFF);
            if (!TextUtils.isEmpty(json)) {
                myStaffInfo = RceHttpClient.GSON.fromJson(json, StaffInfo.class);
            }
        }
        return myStaffInfo;
    }

    public void cacheDebugMode(boolean debugMode) {
        preferences().edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
    }

    public boolean isDebugMode() {
        return preferences().getBoolean(KEY_DEBUG_MODE, false);
    }

    /** -1 until a version code was kept. */
    public int getVersionCode() {
        return preferences().getInt(KEY_VERSION_CODE, -1);
    }

    public void cacheVersionCode(int versionCode) {
        preferences().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public void setFirstResetPwdSuccess(boolean success) {
        preferences().edit().putBoolean(KEY_FIRST_RESET_PWD, success).apply();
    }

    /** Keeps a search term as the newest of the history. */
    public void saveToSearchHistoryDb(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                DbHelper dbHelper = TaskManager.getInstance().getDbHelper();
                if (dbHelper == null) {
                    return;
                }
                dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + DbHelper.TABLE_NAME_SEARCH_HISTORY_RECORD
                        + " (key_word, create_time) VALUES (?, ?)", new Object[]{keyword, System.currentTimeMillis()});
            }
        });
    }

    /** The newest search terms, at most count of them. */
    public void getSearchHistory(final int count, final SimpleResultCallback<List<String>> callback) {
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(stringsFromDb("SELECT key_word FROM " + DbHelper.TABLE_NAME_SEARCH_HISTORY_RECORD
                        + " ORDER BY create_time DESC LIMIT ?", new String[]{String.valueOf(count)}));
            }
        });
    }
}
