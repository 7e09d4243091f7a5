package cn.rongcloud.rce.lib.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Extra work when DbHelper creates or upgrades a database; it runs inside DbHelper's transaction,
 * after the tables or migrations.
 */
public interface DbHelperCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
