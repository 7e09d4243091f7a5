/*
 * Keeps one process-wide logger that writes JSON log records into a local SQLite table. init must
 * come first: it stores the context, config and start time, creates the helper and saves a start
 * record with device and app details. exit saves an end record with the elapsed time and closes
 * the database. Both build records through baseLog, which adds the type and the app key, and store
 * them through save, which skips types the config ignores.
 */
package com.calsalia.log.db;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志统计: init时记录一条启动日志(应用和设备信息), exit时记录一条退出日志(使用时长)并关闭日志库.
 * 日志缓存在本地数据库中, 配置为忽略缓存的类型不写入.
 */
public class LogSystemManager {

    private static final String TAG = "LogSystemManager";

    /**
     * 日志类型: 启动
     */
    private static final int LOG_TYPE_START = 1;
    /**
     * 日志类型: 退出
     */
    private static final int LOG_TYPE_END = 2;

    private static final String DB_NAME = "log.db";
    private static final String TABLE_LOG = "log_record";

    private Context mContext;
    private LogCountConfig mConfig;
    private LogDbHelper mDbHelper;
    private long mStartTime;

    /**
     * Private; the holder class creates the single instance on the first getInstance call, which
     * class loading makes thread-safe.
     */
    private LogSystemManager() {
    }

    public static LogSystemManager getInstance() {
        return LogSystemManagerHolder.INSTANCE;
    }

    private static class LogSystemManagerHolder {
        private static final LogSystemManager INSTANCE = new LogSystemManager();
    }

    public synchronized void init(Context context, LogCountConfig config) {
        // The application context is kept because the instance lives for the whole process.
        mContext = context.getApplicationContext();
        mConfig = config;
        // Shared with exit, which writes it again and computes the duration from it.
        mStartTime = System.currentTimeMillis();
        // Creating the helper does not open the file; the database is created on the first
        // getWritableDatabase call in save.
        mDbHelper = new LogDbHelper(mContext);
        try {
            JSONObject log = baseLog(LOG_TYPE_START);
            // Field names come from string resources, so the JSON keys are set there, not in code.
            log.put(mContext.getString(R.string.log_start_time), mStartTime);
            log.put(mContext.getString(R.string.log_platform), mContext.getString(R.string.log_platform_android));
            log.put(mContext.getString(R.string.log_os_version), Build.VERSION.RELEASE);
            log.put(mContext.getString(R.string.log_model), Build.MODEL);
            log.put(mContext.getString(R.string.log_app_version), getVersionName());
            log.put(mContext.getString(R.string.log_network), getNetworkType());
            log.put(mContext.getString(R.string.log_memory), getAvailMemory());
            log.put(mContext.getString(R.string.log_cpu), Runtime.getRuntime().availableProcessors());
            save(LOG_TYPE_START, log);
        } catch (JSONException e) {
            Log.e(TAG, "start log", e);
        }
    }

    /**
     * 记录退出日志并关闭日志库, 之后不再记录
     */
    public synchronized void exit() {
        // Without init, or after an earlier exit, there is nothing to write to, so exit returns at
        // once; a second exit is therefore harmless.
        if (mDbHelper == null) {
            return;
        }
        try {
            long endTime = System.currentTimeMillis();
            JSONObject log = baseLog(LOG_TYPE_END);
            log.put(mContext.getString(R.string.log_start_time), mStartTime);
            log.put(mContext.getString(R.string.log_end_name), endTime);
            // In milliseconds: a start of 1000 and an end of 61000 give 60000.
            log.put(mContext.getString(R.string.log_duration), endTime - mStartTime);
            save(LOG_TYPE_END, log);
        } catch (JSONException e) {
            Log.e(TAG, "end log", e);
        }
        // Once the helper is null, nothing more is logged until init runs again.
        mDbHelper.close();
        mDbHelper = null;
    }

    private JSONObject baseLog(int logType) throws JSONException {
        String appKey = mConfig.getAppKey();
        // A null or empty configured key falls back to the default key from resources.
        if (TextUtils.isEmpty(appKey)) {
            appKey = mContext.getString(R.string.log_app_key_android);
        }
        JSONObject log = new JSONObject();
        log.put(mContext.getString(R.string.log_log_type), logType);
        log.put(mContext.getString(R.string.log_app_key), appKey);
        return log;
    }

    private void save(int logType, JSONObject log) {
        // Records of ignored types are still built but are not stored.
        if (mConfig.isIgnoreCache(logType)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("log_type", logType);
        values.put("content", log.toString());
        // create_time is the write time, kept apart from the start or end time inside content.
        values.put("create_time", System.currentTimeMillis());
        mDbHelper.getWritableDatabase().insert(TABLE_LOG, null, values);
    }

    private String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info yields a fixed text from resources instead of a version name.
            return mContext.getString(R.string.can_not_find_version_name);
        }
    }

    /**
     * 可用内存, 单位MB
     */
    private long getAvailMemory() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Bytes to whole megabytes, truncated: 1,610,612,736 bytes give 1536.
        return memoryInfo.availMem / (1024 * 1024);
    }

    private String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing or unconnected network are both reported as
        // no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return mContext.getString(R.string.network_type_none);
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return mContext.getString(R.string.network_type_wifi);
        }
        // Mobile subtypes are grouped into 2G and 3G; every other subtype, unknown ones included,
        // is reported as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return mContext.getString(R.string.network_type_2G);
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return mContext.getString(R.string.network_type_3G);
            default:
                return mContext.getString(R.string.network_type_4G);
        }
    }

    /**
     * 本地日志库
     */
    private static class LogDbHelper extends SQLiteOpenHelper {

        LogDbHelper(Context context) {
            // Schema version 1; onUpgrade is empty, so the table layout comes only from onCreate
            // on a fresh database.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id autoincrements, and content holds the JSON text of one record.
            db.execSQL("CREATE TABLE " + TABLE_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " log_type INTEGER, content TEXT, create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
