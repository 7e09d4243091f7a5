/*
 * Maps AppEntity objects to rows of the table appcenter_app for greenDAO. Properties lists twelve
 * columns, and that order is shared by createTable, by the 1-based bind indexes in both bindValues
 * methods and by the 0-based cursor offsets in both readEntity methods. A column added or moved
 * must therefore change all of them together. The key is the text appId supplied by the caller,
 * not a generated row id. createTable and dropTable are static, matching the signature
 * MigrationHelper calls through reflection.
 */
package com.calsalia.databaselib.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsalia.databaselib.table.AppEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "appcenter_app". The primary key is the String appId.
 */
public class AppEntityDao extends AbstractDao<AppEntity, String> {

    /**
     * This name must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "appcenter_app";

    /**
     * Properties of entity AppEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 gives the column position, and true marks AppId as the primary key. Each
         * property's ordinal is its cursor offset and one less than its bind index.
         */
        public final static Property AppId = new Property(0, String.class, "appId", true, "APP_ID");
        public final static Property AppKey = new Property(1, String.class, "appKey", false, "APP_KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property IconPath = new Property(3, String.class, "iconPath", false, "ICON_PATH");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        public final static Property CategoryName = new Property(5, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property ShortDesc = new Property(6, String.class, "shortDesc", false, "SHORT_DESC");
        public final static Property Score = new Property(7, String.class, "score", false, "SCORE");
        /**
         * Weight is the only Integer column, stored as INTEGER. Score and unReadCount are TEXT, so
         * sorting on them compares strings, for example "10" before "9".
         */
        public final static Property Weight = new Property(8, Integer.class, "weight", false, "WEIGHT");
        public final static Property ShowType = new Property(9, String.class, "showType", false, "SHOW_TYPE");
        public final static Property UnReadCount = new Property(10, String.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property UserAccount = new Property(11, String.class, "userAccount", false, "USER_ACCOUNT");
    }

    public AppEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor links the DAO to a session, unlike the config-only one above.
     */
    public AppEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls succeed. With false, a second create throws
        // because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // APP_ID is TEXT PRIMARY KEY NOT NULL, so an insert with a null appId is rejected by
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"appcenter_app\" (" +
                "\"APP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: appId
                "\"APP_KEY\" TEXT," + // 1: appKey
                "\"NAME\" TEXT," + // 2: name
                "\"ICON_PATH\" TEXT," + // 3: iconPath
                "\"LINK\" TEXT," + // 4: link
                "\"CATEGORY_NAME\" TEXT," + // 5: categoryName
                "\"SHORT_DESC\" TEXT," + // 6: shortDesc
                "\"SCORE\" TEXT," + // 7: score
                "\"WEIGHT\" INTEGER," + // 8: weight
                "\"SHOW_TYPE\" TEXT," + // 9: showType
                "\"UN_READ_COUNT\" TEXT," + // 10: unReadCount
                "\"USER_ACCOUNT\" TEXT);"); // 11: userAccount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"appcenter_app\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppEntity entity) {
        // Bindings are cleared first because statements are reused. Null fields are skipped below,
        // and without the clear they would keep the previous entity's values instead of binding
        // NULL.
        stmt.clearBindings();

        String appId = entity.getAppId();
        if (appId != null) {
            // Index 1 is APP_ID. Every bind index here is the Property ordinal plus one, so
            // unReadCount at ordinal 10 binds at 11.
            stmt.bindString(1, appId);
        }

        String appKey = entity.getAppKey();
        if (appKey != null) {
            stmt.bindString(2, appKey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(4, iconPath);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(6, categoryName);
        }

        String shortDesc = entity.getShortDesc();
        if (shortDesc != null) {
            stmt.bindString(7, shortDesc);
        }

        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(8, score);
        }

        Integer weight = entity.getWeight();
        if (weight != null) {
            // The Integer unboxes to long for bindLong. A null weight is left unbound and stored
            // as NULL.
            stmt.bindLong(9, weight);
        }

        String showType = entity.getShowType();
        if (showType != null) {
            stmt.bindString(10, showType);
        }

        String unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindString(11, unReadCount);
        }

        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(12, userAccount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppEntity entity) {
        // This overload, for Android's SQLiteStatement, binds the same values at the same indexes.
        // The two overloads must stay identical.
        stmt.clearBindings();

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(1, appId);
        }

        String appKey = entity.getAppKey();
        if (appKey != null) {
            stmt.bindString(2, appKey);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(4, iconPath);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(6, categoryName);
        }

        String shortDesc = entity.getShortDesc();
        if (shortDesc != null) {
            stmt.bindString(7, shortDesc);
        }

        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(8, score);
        }

        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(9, weight);
        }

        String showType = entity.getShowType();
        if (showType != null) {
            stmt.bindString(10, showType);
        }

        String unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindString(11, unReadCount);
        }

        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(12, userAccount);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0, the AppId position. The offset lets the entity's columns
        // start partway through a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AppEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties order. A NULL column stays null instead of becoming an
        // empty string or zero.
        AppEntity entity = new AppEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // appId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appKey
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconPath
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // categoryName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortDesc
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // score
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // weight
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // showType
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // unReadCount
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // userAccount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppEntity entity, int offset) {
        // This refills an existing entity in place, using the same offsets as the constructing
        // readEntity above.
        entity.setAppId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAppKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCategoryName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setScore(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The isNull check keeps a NULL weight as null. getInt alone would turn it into 0.
        entity.setWeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setShowType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnReadCount(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserAccount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(AppEntity entity, long rowId) {
        // The rowId is ignored and the caller's appId is returned, because the key is a text
        // column and not SQLite's rowid.
        return entity.getAppId();
    }

    @Override
    public String getKey(AppEntity entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getAppId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppEntity entity) {
        // Unlike getKey, this method does not accept a null entity. True means appId is set,
        // whatever its content.
        return entity.getAppId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
