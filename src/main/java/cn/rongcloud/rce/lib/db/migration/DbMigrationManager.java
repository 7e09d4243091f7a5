/*
 * Runs one migration per version step, in increasing order, within the caller's database and
 * transaction.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

import cn.rongcloud.rce.lib.log.RceLog;

/**
 * Runs MigrationTo_V(oldVersion + 1) up to MigrationTo_V(newVersion) in order. Versions without a
 * migration changed nothing in the schema and are passed over.
 */
public class DbMigrationManager {
    private static final String TAG = "DbMigrationManager";

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, old 21 and new 25 run V22, V23, V24 and V25; old 23 and new 24 run only
        // V24; when oldVersion is not below newVersion nothing runs.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            MigrationHelper migration = migrationTo(version);
            if (migration != null) {
                RceLog.d(TAG, "migrate to " + version);
                migration.onUpgrade(db);
            }
        }
    }

    /**
     * Versions other than 22 to 25 return null and are skipped.
     */
    private static MigrationHelper migrationTo(int version) {
        switch (version) {
            case 22:
                return new MigrationTo_V22();
            case 23:
                return new MigrationTo_V23();
            case 24:
                return new MigrationTo_V24();
            case 25:
                return new MigrationTo_V25();
            default:
                return null;
        }
    }
}
