/*
 * Feeds DataOpenHelper.onUpgrade a hand-built older schema and reads the result through greenDAO's
 * generated DaoMaster. Rows survive in the columns both schemas share. A column the new schema
 * lacks is dropped, and new columns read as null. Tables that did not exist come back empty, and
 * no name ending like _TEMP remains in sqlite_master.
 */
package com.calsalia.databaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsalia.databaselib.gen.DaoMaster;
import com.calsalia.databaselib.gen.DaoSession;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.databaselib.table.OrganizationEntity;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationTest {

    @Test
    public void upgradeKeepsRowsOfTheCommonColumns() {
        // A null path gives an in-memory SQLite database, so nothing is written to disk.
        SQLiteDatabase raw = SQLiteDatabase.create(null);
        // an older schema: fewer columns and one column that was dropped since
        raw.execSQL("CREATE TABLE \"contact_organization\" (\"NODE_ID\" TEXT PRIMARY KEY NOT NULL,"
                + "\"NODE_NAME\" TEXT,\"STATUS\" TEXT,\"OLD_FIELD\" TEXT)");
        raw.execSQL("INSERT INTO \"contact_organization\" VALUES (?,?,?,?)", new Object[]{"d1", "研发部", "1", "x"});
        raw.execSQL("INSERT INTO \"contact_organization\" VALUES (?,?,?,?)", new Object[]{"d2", "市场部", "1", "y"});
        raw.execSQL("CREATE TABLE \"contact_contact\" (\"LX_ACCOUNT\" TEXT PRIMARY KEY NOT NULL,"
                + "\"NAME\" TEXT,\"IS_FAVORITE\" INTEGER NOT NULL)");
        raw.execSQL("INSERT INTO \"contact_contact\" VALUES (?,?,?)", new Object[]{"zhangsan", "张三", 1});
        // The raw database is wrapped as a greenDAO Database so both the helper and DaoMaster can
        // work on it.
        Database db = new StandardDatabase(raw);

        new DataOpenHelper(RuntimeEnvironment.getApplication(), "migration.db").onUpgrade(db, 1, 2);

        DaoSession session = new DaoMaster(db).newSession();
        assertEquals(2, session.getOrganizationEntityDao().count());
        OrganizationEntity d1 = session.getOrganizationEntityDao().load("d1");
        assertEquals("研发部", d1.getNodeName());
        // NODE_PID did not exist in the old table, so it reads as null after the upgrade.
        assertNull(d1.getNodePid());
        ContactEntity contact = session.getContactEntityDao().load("zhangsan");
        assertEquals("张三", contact.getName());
        // The stored integer 1 maps back to true.
        assertEquals(true, contact.getIsFavorite());
        // tables missing before are created, and no temp table is left behind
        assertEquals(0, session.getAppEntityDao().count());
        assertEquals(0, session.getFavoriteEntityDao().count());
        // In LIKE, the underscore matches any single character, so this pattern catches every name
        // ending in one character followed by TEMP, which covers _TEMP.
        Cursor c = raw.rawQuery("SELECT name FROM sqlite_master WHERE name LIKE ?", new String[]{"%_TEMP"});
        assertEquals(0, c.getCount());
        c.close();
    }
}
