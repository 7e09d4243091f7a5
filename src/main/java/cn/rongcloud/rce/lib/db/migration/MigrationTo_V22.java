/*
 * Adds two integer permission columns to t_group, and existing rows take the default value 7.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationTo_V22 implements MigrationHelper {
	@Override
	public void onUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_group ADD COLUMN permission_invite_member INTEGER DEFAULT 7");
        db.execSQL("ALTER TABLE t_group ADD COLUMN permission_publish_notice INTEGER DEFAULT 7");
	}
}
