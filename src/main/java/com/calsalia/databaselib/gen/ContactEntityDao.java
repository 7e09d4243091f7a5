/*
 * Maps ContactEntity objects to rows of the contact_contact SQLite table through greenDAO's
 * AbstractDao, keyed by the String lxAccount column. Properties gives each column one ordinal, and
 * that ordinal is used throughout: it is the cursor offset in readKey and in both readEntity
 * methods, and ordinal plus one is the parameter index in both bindValues methods. Writes go from
 * the entity through bindValues into a prepared statement. Reads go from a cursor row through
 * readEntity, either into a new object or into an existing one. createTable and dropTable are
 * static and are called from DaoMaster when the schema is created or rebuilt, so changing a column
 * means editing Properties, the CREATE statement, both bindValues, both readEntity methods and, if
 * the key moves, readKey, all in step.
 */
package com.calsalia.databaselib.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsalia.databaselib.table.ContactEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The type arguments make ContactEntity the row type and String the key type, which matches the
 * TEXT primary key column.
 */
public class ContactEntityDao extends AbstractDao<ContactEntity, String> {
    /**
     * This is the table name the base DAO uses. createTable and dropTable repeat the same name as
     * a quoted literal, so all three must change together.
     */
    public static final String TABLENAME = "contact_contact";

    /**
     * Properties of entity ContactEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, an entity field name, a primary-key flag
         * and a column name. Only LxAccount has the flag set to true, so Id is an ordinary column
         * whatever its name suggests.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property OaAccount = new Property(2, String.class, "oaAccount", false, "OA_ACCOUNT");
        public final static Property PsAccount = new Property(3, String.class, "psAccount", false, "PS_ACCOUNT");
        public final static Property NodeId = new Property(4, String.class, "nodeId", false, "NODE_ID");
        /**
         * This is the primary key at ordinal 5. readKey reads it at cursor offset plus 5, and
         * bindValues binds it to parameter 6.
         */
        public final static Property LxAccount = new Property(5, String.class, "lxAccount", true, "LX_ACCOUNT");
        public final static Property MurphyTenantId = new Property(6, String.class, "murphyTenantId", false, "MURPHY_TENANT_ID");
        public final static Property HeadIcon = new Property(7, String.class, "headIcon", false, "HEAD_ICON");
        public final static Property OfficeTel = new Property(8, String.class, "officeTel", false, "OFFICE_TEL");
        public final static Property PhoneNum = new Property(9, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property Sex = new Property(10, String.class, "sex", false, "SEX");
        public final static Property Email = new Property(11, String.class, "email", false, "EMAIL");
        public final static Property Job = new Property(12, String.class, "job", false, "JOB");
        public final static Property DataFrom = new Property(13, String.class, "dataFrom", false, "DATA_FROM");
        public final static Property FullPath = new Property(14, String.class, "fullPath", false, "FULL_PATH");
        public final static Property ImUserId = new Property(15, String.class, "imUserId", false, "IM_USER_ID");
        public final static Property DeptId = new Property(16, String.class, "deptId", false, "DEPT_ID");
        public final static Property MurphyId = new Property(17, String.class, "murphyId", false, "MURPHY_ID");
        public final static Property CreateTime = new Property(18, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(19, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UserId = new Property(20, String.class, "userId", false, "USER_ID");
        public final static Property Status = new Property(21, String.class, "status", false, "STATUS");
        public final static Property UserType = new Property(22, String.class, "userType", false, "USER_TYPE");
        public final static Property Dept = new Property(23, String.class, "dept", false, "DEPT");
        public final static Property FullDept = new Property(24, String.class, "fullDept", false, "FULL_DEPT");
        public final static Property City = new Property(25, String.class, "city", false, "CITY");
        public final static Property Fax = new Property(26, String.class, "fax", false, "FAX");
        public final static Property HeadPointer = new Property(27, String.class, "headPointer", false, "HEAD_POINTER");
        /**
         * This is the only property that is not a String. It maps to an INTEGER NOT NULL column
         * that holds 0 or 1.
         */
        public final static Property IsFavorite = new Property(28, boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property ExpandFile1 = new Property(29, String.class, "expandFile1", false, "EXPAND_FILE1");
        public final static Property ExpandFile2 = new Property(30, String.class, "expandFile2", false, "EXPAND_FILE2");
        public final static Property ExpandFile3 = new Property(31, String.class, "expandFile3", false, "EXPAND_FILE3");
    }

    /**
     * This form builds the DAO without a session. The base class takes the table and column
     * metadata from config.
     */
    public ContactEntityDao(DaoConfig config) {
        super(config);
    }

    ;

    /**
     * This form is bound to a session: the base class keeps the DaoSession reference alongside
     * config.
     */
    public ContactEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing when the table already exists. Without
        // it, SQLite rejects the statement in that case. The trailing space keeps the table name
        // separated from the keywords.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns must appear in Properties ordinal order, because readEntity reads them by
        // position. LX_ACCOUNT is a TEXT primary key declared NOT NULL, so inserting an entity
        // whose lxAccount is null fails. IS_FAVORITE is also NOT NULL, and bindValues satisfies
        // that by always binding a value for it.
        db.execSQL("CREATE TABLE " + constraint + "\"contact_contact\" (" +
                "\"ID\" TEXT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"OA_ACCOUNT\" TEXT," + // 2: oaAccount
                "\"PS_ACCOUNT\" TEXT," + // 3: psAccount
                "\"NODE_ID\" TEXT," + // 4: nodeId
                "\"LX_ACCOUNT\" TEXT PRIMARY KEY NOT NULL ," + // 5: lxAccount
                "\"MURPHY_TENANT_ID\" TEXT," + // 6: murphyTenantId
                "\"HEAD_ICON\" TEXT," + // 7: headIcon
                "\"OFFICE_TEL\" TEXT," + // 8: officeTel
                "\"PHONE_NUM\" TEXT," + // 9: phoneNum
                "\"SEX\" TEXT," + // 10: sex
                "\"EMAIL\" TEXT," + // 11: email
                "\"JOB\" TEXT," + // 12: job
                "\"DATA_FROM\" TEXT," + // 13: dataFrom
                "\"FULL_PATH\" TEXT," + // 14: fullPath
                "\"IM_USER_ID\" TEXT," + // 15: imUserId
                "\"DEPT_ID\" TEXT," + // 16: deptId
                "\"MURPHY_ID\" TEXT," + // 17: murphyId
                "\"CREATE_TIME\" TEXT," + // 18: createTime
                "\"UPDATE_TIME\" TEXT," + // 19: updateTime
                "\"USER_ID\" TEXT," + // 20: userId
                "\"STATUS\" TEXT," + // 21: status
                "\"USER_TYPE\" TEXT," + // 22: userType
                "\"DEPT\" TEXT," + // 23: dept
                "\"FULL_DEPT\" TEXT," + // 24: fullDept
                "\"CITY\" TEXT," + // 25: city
                "\"FAX\" TEXT," + // 26: fax
                "\"HEAD_POINTER\" TEXT," + // 27: headPointer
                "\"IS_FAVORITE\" INTEGER NOT NULL ," + // 28: isFavorite
                "\"EXPAND_FILE1\" TEXT," + // 29: expandFile1
                "\"EXPAND_FILE2\" TEXT," + // 30: expandFile2
                "\"EXPAND_FILE3\" TEXT);"); // 31: expandFile3
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"contact_contact\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactEntity entity) {
        // The statement can be reused across entities. Clearing it first resets every parameter to
        // NULL, so a null field that is skipped below is stored as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        // Each nullable String follows the same pattern: it is bound at its ordinal plus one, and
        // only when it is non-null. For example, id has ordinal 0 and goes to parameter 1; fax has
        // ordinal 26 and goes to parameter 27.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String oaAccount = entity.getOaAccount();
        if (oaAccount != null) {
            stmt.bindString(3, oaAccount);
        }

        String psAccount = entity.getPsAccount();
        if (psAccount != null) {
            stmt.bindString(4, psAccount);
        }

        String nodeId = entity.getNodeId();
        if (nodeId != null) {
            stmt.bindString(5, nodeId);
        }

        // This is the key column. If lxAccount is null, parameter 6 stays NULL and the NOT NULL
        // primary key makes the insert fail.
        String lxAccount = entity.getLxAccount();
        if (lxAccount != null) {
            stmt.bindString(6, lxAccount);
        }

        String murphyTenantId = entity.getMurphyTenantId();
        if (murphyTenantId != null) {
            stmt.bindString(7, murphyTenantId);
        }

        String headIcon = entity.getHeadIcon();
        if (headIcon != null) {
            stmt.bindString(8, headIcon);
        }

        String officeTel = entity.getOfficeTel();
        if (officeTel != null) {
            stmt.bindString(9, officeTel);
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(10, phoneNum);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(11, sex);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }

        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(13, job);
        }

        String dataFrom = entity.getDataFrom();
        if (dataFrom != null) {
            stmt.bindString(14, dataFrom);
        }

        String fullPath = entity.getFullPath();
        if (fullPath != null) {
            stmt.bindString(15, fullPath);
        }

        String imUserId = entity.getImUserId();
        if (imUserId != null) {
            stmt.bindString(16, imUserId);
        }

        String deptId = entity.getDeptId();
        if (deptId != null) {
            stmt.bindString(17, deptId);
        }

        String murphyId = entity.getMurphyId();
        if (murphyId != null) {
            stmt.bindString(18, murphyId);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(19, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(20, updateTime);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(22, status);
        }

        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(23, userType);
        }

        String dept = entity.getDept();
        if (dept != null) {
            stmt.bindString(24, dept);
        }

        String fullDept = entity.getFullDept();
        if (fullDept != null) {
            stmt.bindString(25, fullDept);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(26, city);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(27, fax);
        }

        String headPointer = entity.getHeadPointer();
        if (headPointer != null) {
            stmt.bindString(28, headPointer);
        }
        // This value is always bound, because the column forbids NULL: true becomes 1 and false
        // becomes 0. Parameter 29 is ordinal 28 plus one.
        stmt.bindLong(29, entity.getIsFavorite() ? 1L : 0L);

        // Every parameter from here on is shifted by the boolean before it: expandFile1 has
        // ordinal 29 and goes to parameter 30.
        String expandFile1 = entity.getExpandFile1();
        if (expandFile1 != null) {
            stmt.bindString(30, expandFile1);
        }

        String expandFile2 = entity.getExpandFile2();
        if (expandFile2 != null) {
            stmt.bindString(31, expandFile2);
        }

        String expandFile3 = entity.getExpandFile3();
        if (expandFile3 != null) {
            stmt.bindString(32, expandFile3);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactEntity entity) {
        // This binds the same values as the DatabaseStatement overload but takes Android's own
        // SQLiteStatement. The two overloads must stay identical, or rows written through
        // different statement types would differ.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String oaAccount = entity.getOaAccount();
        if (oaAccount != null) {
            stmt.bindString(3, oaAccount);
        }

        String psAccount = entity.getPsAccount();
        if (psAccount != null) {
            stmt.bindString(4, psAccount);
        }

        String nodeId = entity.getNodeId();
        if (nodeId != null) {
            stmt.bindString(5, nodeId);
        }

        String lxAccount = entity.getLxAccount();
        if (lxAccount != null) {
            stmt.bindString(6, lxAccount);
        }

        String murphyTenantId = entity.getMurphyTenantId();
        if (murphyTenantId != null) {
            stmt.bindString(7, murphyTenantId);
        }

        String headIcon = entity.getHeadIcon();
        if (headIcon != null) {
            stmt.bindString(8, headIcon);
        }

        String officeTel = entity.getOfficeTel();
        if (officeTel != null) {
            stmt.bindString(9, officeTel);
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(10, phoneNum);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(11, sex);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }

        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(13, job);
        }

        String dataFrom = entity.getDataFrom();
        if (dataFrom != null) {
            stmt.bindString(14, dataFrom);
        }

        String fullPath = entity.getFullPath();
        if (fullPath != null) {
            stmt.bindString(15, fullPath);
        }

        String imUserId = entity.getImUserId();
        if (imUserId != null) {
            stmt.bindString(16, imUserId);
        }

        String deptId = entity.getDeptId();
        if (deptId != null) {
            stmt.bindString(17, deptId);
        }

        String murphyId = entity.getMurphyId();
        if (murphyId != null) {
            stmt.bindString(18, murphyId);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(19, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(20, updateTime);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(22, status);
        }

        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(23, userType);
        }

        String dept = entity.getDept();
        if (dept != null) {
            stmt.bindString(24, dept);
        }

        String fullDept = entity.getFullDept();
        if (fullDept != null) {
            stmt.bindString(25, fullDept);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(26, city);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(27, fax);
        }

        String headPointer = entity.getHeadPointer();
        if (headPointer != null) {
            stmt.bindString(28, headPointer);
        }
        // As in the other overload, the NOT NULL boolean column is always bound, as 1 or 0.
        stmt.bindLong(29, entity.getIsFavorite() ? 1L : 0L);

        String expandFile1 = entity.getExpandFile1();
        if (expandFile1 != null) {
            stmt.bindString(30, expandFile1);
        }

        String expandFile2 = entity.getExpandFile2();
        if (expandFile2 != null) {
            stmt.bindString(31, expandFile2);
        }

        String expandFile3 = entity.getExpandFile3();
        if (expandFile3 != null) {
            stmt.bindString(32, expandFile3);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index where this table's columns start in the cursor: 0 for a plain query,
        // higher when other columns come first. The key sits 5 columns in, so with offset 0 it is
        // read from column 5.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ContactEntity readEntity(Cursor cursor, int offset) {
        // All 32 values are passed by position, so the ContactEntity constructor must take its
        // parameters in exactly this order. A SQL NULL becomes a Java null for every String
        // column. isFavorite is read with getShort, so any non-zero stored value reads as true,
        // not only 1. Example: with offset 3, lxAccount is read from cursor column 8 and
        // isFavorite from column 31.
        ContactEntity entity = new ContactEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // oaAccount
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // psAccount
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nodeId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lxAccount
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // murphyTenantId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // headIcon
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // officeTel
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // phoneNum
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sex
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // email
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // job
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // dataFrom
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // fullPath
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // imUserId
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // deptId
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // murphyId
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // createTime
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // updateTime
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // status
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // userType
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // dept
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // fullDept
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // city
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // fax
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // headPointer
                cursor.getShort(offset + 28) != 0, // isFavorite
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // expandFile1
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // expandFile2
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31) // expandFile3
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ContactEntity entity, int offset) {
        // This overwrites every field of an existing object, including the lxAccount key, from the
        // row at the given offset. It uses the same positions and null handling as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOaAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPsAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNodeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLxAccount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMurphyTenantId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeadIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOfficeTel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhoneNum(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSex(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setJob(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDataFrom(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFullPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setImUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDeptId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMurphyId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCreateTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUpdateTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStatus(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUserType(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDept(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFullDept(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCity(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFax(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHeadPointer(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // As in the constructor path, any non-zero value becomes true.
        entity.setIsFavorite(cursor.getShort(offset + 28) != 0);
        entity.setExpandFile1(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setExpandFile2(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExpandFile3(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(ContactEntity entity, long rowId) {
        // The key is the lxAccount text the entity already carries, so the SQLite rowId from the
        // insert is ignored and nothing on the entity changes.
        return entity.getLxAccount();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(ContactEntity entity) {
        // This is null-safe: a null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getLxAccount();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactEntity entity) {
        // An entity counts as having a key exactly when lxAccount is set. Unlike getKey, this
        // method dereferences entity, so the caller must pass a non-null object.
        return entity.getLxAccount() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO that ContactEntity rows may be updated. Every column
        // has a setter, which the three-argument readEntity uses.
        return true;
    }

}
