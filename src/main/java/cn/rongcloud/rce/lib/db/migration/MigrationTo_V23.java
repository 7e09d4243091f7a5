/*
 * Adds pinyin-initial and full-pinyin columns to t_robot, then fills them for every existing robot
 * from its name through SearchUtils. The ALTER statements must run before updatePinYin, because
 * its UPDATE refers to the new columns. One compiled UPDATE is rebound and executed once for each
 * row the cursor returns.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.rongcloud.rce.lib.utils.SearchUtils;

public class MigrationTo_V23 implements MigrationHelper {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_robot ADD COLUMN name_pinyin_initial VARCHAR(160) DEFAULT NULL");
        db.execSQL("ALTER TABLE t_robot ADD COLUMN name_pinyin_full VARCHAR(256) DEFAULT NULL");
        updatePinYin(db);
    }

    private void updatePinYin(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select uid, name from t_robot", null);

        int columnUid = cursor.getColumnIndex("uid");
        int columnStaffName = cursor.getColumnIndex("name");

        // The statement is compiled once outside the loop, and each iteration rebinds all three
        // parameters, replacing the previous row's values.
        SQLiteStatement statement = db.compileStatement("update t_robot set name_pinyin_initial = ?, name_pinyin_full = ? where uid = ? ");
        while (cursor.moveToNext()) {
            String name = cursor.getString(columnStaffName);
            // The initial and full forms are both derived from the same stored name, so a robot's
            // two columns always come from one value.
            String initial = SearchUtils.initialSearchableString(name);
            String pinYin = SearchUtils.fullSearchableString(name);
            statement.bindString(1, initial);
            statement.bindString(2, pinYin);
            statement.bindString(3, cursor.getString(columnUid));

            statement.executeUpdateDelete();
        }
        cursor.close();
        statement.close();
    }

}
