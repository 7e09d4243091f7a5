/*
 * Adds a nullable saved_name text column to t_pin_attachment, and existing rows get NULL.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

class MigrationTo_V25 implements MigrationHelper {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_pin_attachment ADD COLUMN saved_name VARCHAR(1000) NULL DEFAULT NULL");
    }
}
