/*
 * Opens the greenDAO-generated database and, when the schema version goes up, runs the parent
 * upgrade step and then hands the organization, contact, favorite and app DAO classes to
 * MigrationHelper.
 */
package com.calsalia.databaselib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calsalia.databaselib.gen.AppEntityDao;
import com.calsalia.databaselib.gen.ContactEntityDao;
import com.calsalia.databaselib.gen.DaoMaster;
import com.calsalia.databaselib.gen.FavoriteEntityDao;
import com.calsalia.databaselib.gen.OrganizationEntityDao;

import org.greenrobot.greendao.database.Database;

/**
 * desc   : 自定义DataOpenHelper, 升级时使用MigrationHelper迁移数据
 */
public class DataOpenHelper extends DaoMaster.OpenHelper {

    DataOpenHelper(Context context, String name) {
        super(context, name);
    }

    DataOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The parent upgrade runs first, and the migration runs after it. A table whose DAO is not
        // in the list below is not passed to MigrationHelper, so any new entity must be added
        // here.
        super.onUpgrade(db, oldVersion, newVersion);

        // 所有DAO表加入即可
        MigrationHelper.getInstance()
                .migrate(db,
                        OrganizationEntityDao.class,
                        ContactEntityDao.class,
                        FavoriteEntityDao.class,
                        AppEntityDao.class);
    }

}
