/*
 * Maps FavoriteEntity objects to rows of the contact_favorite SQLite table, supplying the hooks
 * that greenDAO's AbstractDao calls when it writes and reads rows. All thirty columns are TEXT and
 * follow one position scheme: Properties ordinal n is SQL parameter n + 1 in both bindValues
 * overloads and cursor column offset + n in the read methods. lxAccount, at ordinal 5, is the
 * primary key, so readKey, getKey, hasKey and updateKeyAfterInsert all go through it, and id is an
 * ordinary nullable column. The static createTable and dropTable work on a Database directly,
 * while instances need a DaoConfig and are usually built by DaoSession.
 */
package com.calsalia.databaselib.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsalia.databaselib.table.FavoriteEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "contact_favorite".
*/
public class FavoriteEntityDao extends AbstractDao<FavoriteEntity, String> {

    /**
     * The same table name is also written out inline in createTable and dropTable, so a rename has
     * to change all three places.
     */
    public static final String TABLENAME = "contact_favorite";

    /**
     * Properties of entity FavoriteEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that fixes each field's position for binding and
         * reading. The fourth argument is true only for LxAccount, which marks it as the primary
         * key, and the last argument is the column name used in SQL.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property OaAccount = new Property(2, String.class, "oaAccount", false, "OA_ACCOUNT");
        public final static Property PsAccount = new Property(3, String.class, "psAccount", false, "PS_ACCOUNT");
        public final static Property NodeId = new Property(4, String.class, "nodeId", false, "NODE_ID");
        /**
         * Primary key at ordinal 5: bindValues binds it at parameter 6 and readKey reads it at
         * offset + 5.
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
        public final static Property Fax = new Property(23, String.class, "fax", false, "FAX");
        public final static Property FullPathShort = new Property(24, String.class, "fullPathShort", false, "FULL_PATH_SHORT");
        public final static Property HeadPointer = new Property(25, String.class, "headPointer", false, "HEAD_POINTER");
        public final static Property OwnerAccount = new Property(26, String.class, "ownerAccount", false, "OWNER_ACCOUNT");
        /**
         * Ordinals 27 to 29 are the last three, so the table has thirty columns and each method
         * below handles exactly thirty positions.
         */
        public final static Property ExpandFile1 = new Property(27, String.class, "expandFile1", false, "EXPAND_FILE1");
        public final static Property ExpandFile2 = new Property(28, String.class, "expandFile2", false, "EXPAND_FILE2");
        public final static Property ExpandFile3 = new Property(29, String.class, "expandFile3", false, "EXPAND_FILE3");
    }


    /**
     * Builds the DAO without a session. DaoSession uses the two-argument form instead.
     */
    public FavoriteEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession passes its own cloned config here, so this DAO uses the identity scope that the
     * session manages and clears.
     */
    public FavoriteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When true, IF NOT EXISTS makes the statement do nothing if the table is already there.
        // When false, a second call fails because SQLite refuses to create an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order follows the Properties ordinals. LX_ACCOUNT is the only key and refuses
        // NULL, while ID is plain TEXT with no uniqueness, so two rows may share an ID.
        db.execSQL("CREATE TABLE " + constraint + "\"contact_favorite\" (" +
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
                "\"FAX\" TEXT," + // 23: fax
                "\"FULL_PATH_SHORT\" TEXT," + // 24: fullPathShort
                "\"HEAD_POINTER\" TEXT," + // 25: headPointer
                "\"OWNER_ACCOUNT\" TEXT," + // 26: ownerAccount
                "\"EXPAND_FILE1\" TEXT," + // 27: expandFile1
                "\"EXPAND_FILE2\" TEXT," + // 28: expandFile2
                "\"EXPAND_FILE3\" TEXT);"); // 29: expandFile3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When true, the drop succeeds even if the table is absent. When false, SQLite raises an
        // error in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"contact_favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteEntity entity) {
        // Bindings are cleared first because fields skipped below for being null must end up as
        // SQL NULL. Without this, a reused statement would keep the value bound for the previous
        // entity at that position.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // SQL parameters count from 1, so id at ordinal 0 binds at index 1, and every field
            // below binds at its ordinal plus one.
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
 
        // A null lxAccount is left unbound, so it goes in as NULL, and SQLite rejects the row
        // because LX_ACCOUNT is NOT NULL. Callers must set the key before inserting.
        String lxAccount = entity.getLxAccount();
        if (lxAccount != null) {
            // Index 6 is the primary-key parameter. Updates and deletes that match on the key
            // depend on it landing here.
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
 
        // Timestamps are stored as plain strings exactly as the entity holds them; no parsing or
        // formatting happens here.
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
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(24, fax);
        }
 
        String fullPathShort = entity.getFullPathShort();
        if (fullPathShort != null) {
            stmt.bindString(25, fullPathShort);
        }
 
        String headPointer = entity.getHeadPointer();
        if (headPointer != null) {
            stmt.bindString(26, headPointer);
        }
 
        String ownerAccount = entity.getOwnerAccount();
        if (ownerAccount != null) {
            stmt.bindString(27, ownerAccount);
        }
 
        String expandFile1 = entity.getExpandFile1();
        if (expandFile1 != null) {
            stmt.bindString(28, expandFile1);
        }
 
        String expandFile2 = entity.getExpandFile2();
        if (expandFile2 != null) {
            stmt.bindString(29, expandFile2);
        }
 
        String expandFile3 = entity.getExpandFile3();
        if (expandFile3 != null) {
            // Ordinal 29 binds at index 30, the last of the thirty parameters. The statement must
            // declare that many placeholders, in this same order.
            stmt.bindString(30, expandFile3);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for Android's SQLiteStatement.
     * The two overloads must stay identical, or rows written through one would differ from rows
     * written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteEntity entity) {
        // Cleared for the same reason as in the other overload: without it, a null field would
        // keep the previous entity's value.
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
            // The key again goes to parameter 6, matching the other overload and the LX_ACCOUNT
            // position.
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
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(24, fax);
        }
 
        String fullPathShort = entity.getFullPathShort();
        if (fullPathShort != null) {
            stmt.bindString(25, fullPathShort);
        }
 
        String headPointer = entity.getHeadPointer();
        if (headPointer != null) {
            stmt.bindString(26, headPointer);
        }
 
        String ownerAccount = entity.getOwnerAccount();
        if (ownerAccount != null) {
            stmt.bindString(27, ownerAccount);
        }
 
        String expandFile1 = entity.getExpandFile1();
        if (expandFile1 != null) {
            stmt.bindString(28, expandFile1);
        }
 
        String expandFile2 = entity.getExpandFile2();
        if (expandFile2 != null) {
            stmt.bindString(29, expandFile2);
        }
 
        String expandFile3 = entity.getExpandFile3();
        if (expandFile3 != null) {
            // As in the other overload, index 30 closes the list, and no field is bound past it.
            stmt.bindString(30, expandFile3);
        }
    }

    /**
     * Returns the key of the row at the cursor's current position without building an entity.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this table's columns start partway into a cursor row. With offset 0 the
        // key comes from column 5; with offset 10 it comes from column 15. A NULL column gives
        // null.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }    

    @Override
    public FavoriteEntity readEntity(Cursor cursor, int offset) {
        // The thirty values go to the constructor in ordinal order, so the constructor's
        // parameters must follow the same order as Properties. Each NULL column becomes a null
        // argument instead of a string.
        FavoriteEntity entity = new FavoriteEntity(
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
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // fax
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // fullPathShort
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // headPointer
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // ownerAccount
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // expandFile1
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // expandFile2
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // expandFile3
        );
        // Returns a new object on each call; this method does not use the identity scope.
        return entity;
    }
     
    /**
     * Refreshes an existing object in place: all thirty fields, the key included, are overwritten
     * from the row. Values set on the object but not saved are lost, and a NULL column sets its
     * field back to null.
     */
    @Override
    public void readEntity(Cursor cursor, FavoriteEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOaAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPsAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNodeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The key is overwritten too. If this row's LX_ACCOUNT differs from the object's, the
        // object now carries the row's key.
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
        entity.setFax(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFullPathShort(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHeadPointer(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setOwnerAccount(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setExpandFile1(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setExpandFile2(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // Offset + 29 is the last column, so the whole row is read, with none left over.
        entity.setExpandFile3(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /**
     * Returns the entity's own lxAccount and ignores rowId, because the key is a caller-chosen
     * TEXT column, not the SQLite rowid. The entity's key does not change on insert.
     */
    @Override
    protected final String updateKeyAfterInsert(FavoriteEntity entity, long rowId) {
        // Example: inserting an entity whose lxAccount is "a1" gives back "a1", whatever rowId
        // SQLite assigned.
        return entity.getLxAccount();
    }
    
    /**
     * Gives the key that AbstractDao uses for identity-scope lookups and for key-based deletes and
     * updates.
     */
    @Override
    public String getKey(FavoriteEntity entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getLxAccount();
        } else {
            return null;
        }
    }

    /**
     * An entity counts as keyed only when its lxAccount is non-null; an empty string still counts
     * as a key.
     */
    @Override
    public boolean hasKey(FavoriteEntity entity) {
        // Unlike getKey, this dereferences entity without a null check, so callers must pass a
        // non-null entity.
        return entity.getLxAccount() != null;
    }

    /**
     * Reports this entity type to AbstractDao as updateable.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // A constant, so it holds for every FavoriteEntity whatever its field values.
        return true;
    }
    
}
