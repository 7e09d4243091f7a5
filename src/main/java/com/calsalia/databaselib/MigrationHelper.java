/*
 * Migrates greenDAO tables to the schema of the given DAO classes, keeping data in the columns
 * that both schemas share. migrate makes four passes over all classes in a fixed order: back up,
 * drop, create, restore. A table absent before the upgrade gets no backup and comes out empty. A
 * column found only in the new schema gets its default or null. Nothing here wraps the passes in a
 * transaction.
 */
package com.calsalia.databaselib;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * desc   : 数据库升级迁移: 先把旧表数据拷到临时表, 按新结构重建表, 再把新旧表共有的列拷回来
 */
public class MigrationHelper {

    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    private MigrationHelper() {
    }

    public static MigrationHelper getInstance() {
        return MigrationHelperHolder.INSTANCE;
    }

    private static class MigrationHelperHolder {
        private static final MigrationHelper INSTANCE = new MigrationHelper();
    }

    /**
     * The order matters: every backup must exist before dropTable runs, and restoreData needs the
     * fresh tables from createTable. An exception in any pass stops the rest.
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        generateTempTables(db, daoClasses);
        invokeTableMethod(db, "dropTable", true, daoClasses);
        invokeTableMethod(db, "createTable", false, daoClasses);
        restoreData(db, daoClasses);
    }

    private void generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name and the column list from the DAO class's static
            // definitions.
            String tableName = new DaoConfig(db, daoClass).tablename;
            String tempTableName = tableName + TEMP_SUFFIX;
            // A copy left over from an earlier interrupted run is removed first, so the CREATE
            // TABLE AS below cannot fail on an existing name.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
            // 新增的表没有旧数据, 无需备份
            if (!isTableExists(db, tableName)) {
                continue;
            }
            // CREATE TABLE AS copies rows and column names but not keys or constraints. The copy
            // only needs to hold the data until it is restored.
            db.execSQL("CREATE TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
        }
    }

    private void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            String tempTableName = tableName + TEMP_SUFFIX;
            // No backup means the table did not exist before, so there is nothing to copy back.
            if (!isTableExists(db, tempTableName)) {
                continue;
            }
            List<String> oldColumns = getColumns(db, tempTableName);
            List<String> columns = new ArrayList<>();
            // New columns are matched to old ones by exact name. For example, old columns (APP_ID,
            // NAME, LOGO) and new columns (APP_ID, NAME, LINK) copy only APP_ID and NAME, so a
            // renamed column loses its data.
            for (String column : daoConfig.allColumns) {
                if (oldColumns.contains(column)) {
                    columns.add("\"" + column + "\"");
                }
            }
            // With no shared columns, nothing is copied, but the backup is still dropped below.
            if (columns.size() > 0) {
                String columnSql = TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + columnSql + ") SELECT " + columnSql
                        + " FROM \"" + tempTableName + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    private void invokeTableMethod(Database db, String methodName, boolean isExists,
                                   Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                // This calls the DAO's static dropTable or createTable(Database, boolean) through
                // reflection, with a null receiver because the methods are static. migrate passes
                // true to dropTable, adding IF EXISTS, and false to createTable, so creation
                // throws if a table still exists.
                daoClass.getDeclaredMethod(methodName, Database.class, boolean.class).invoke(null, db, isExists);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Log.e(TAG, methodName + " failed for " + daoClass.getSimpleName(), e);
                // Rethrowing unchecked stops the migration instead of going on with a partly built
                // schema.
                throw new RuntimeException(e);
            }
        }
    }

    private boolean isTableExists(Database db, String tableName) {
        // The table name is bound as a parameter, and the query counts matching table entries in
        // sqlite_master.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            // A count above zero means the table exists. An empty cursor counts as absent.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private List<String> getColumns(Database db, String tableName) {
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
