/*
 * Keeps one DaoSession for the whole process, for the database file named by DB_NAME. init opens
 * the file through DataOpenHelper and builds a new session on every call. getDaoSession returns
 * whatever the latest init produced.
 */
package com.calsalia.databaselib;

import android.content.Context;

import com.calsalia.databaselib.gen.DaoMaster;
import com.calsalia.databaselib.gen.DaoSession;

/**
 * desc   : 数据库管理类, 在Application中初始化后通过getDaoSession获取各表的DAO
 */
public class DataBaseManager {

    private static final String DB_NAME = "ecloud.db";

    private DaoSession mDaoSession;

    private DataBaseManager() {
    }

    public static DataBaseManager getInstance() {
        return DataBaseManagerHolder.INSTANCE;
    }

    private static class DataBaseManagerHolder {
        /**
         * In the holder idiom, the JVM creates INSTANCE once, on the first getInstance call, with
         * thread safety from class initialisation and no explicit locking.
         */
        private static final DataBaseManager INSTANCE = new DataBaseManager();
    }

    /**
     * 打开(必要时创建或升级)数据库, 并新建会话
     */
    public void init(Context context) {
        // The application context is used so the helper never holds on to an activity passed in as
        // context.
        DataOpenHelper helper = new DataOpenHelper(context.getApplicationContext(), DB_NAME);
        // Each call replaces the stored session. DAOs fetched earlier keep using the session they
        // came from.
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * init之前调用返回null
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
