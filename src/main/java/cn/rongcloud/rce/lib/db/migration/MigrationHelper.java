package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * The schema and data changes that bring a database from the previous version to one version
 * (MigrationTo_V&lt;n&gt; brings n-1 to n).
 */
public interface MigrationHelper {
    void onUpgrade(SQLiteDatabase db);
}
