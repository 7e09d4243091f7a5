/*
 * Maps OrganizationEntity objects to and from the SQLite table contact_organization for greenDAO's
 * AbstractDao, with eighteen text columns keyed by the text column NODE_ID. AbstractDao drives it:
 * on insert or update it calls bindValues to fill a prepared statement, and on queries it calls
 * readKey and readEntity with the cursor offset where this entity's columns begin. Four places
 * share one column order and must stay in step: the Properties ordinals, the CREATE TABLE list,
 * the 1-based bind indexes (ordinal + 1) and the 0-based cursor positions (offset + ordinal).
 * createTable and dropTable are static, so they can run without a DAO instance.
 */
package com.calsalia.databaselib.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calsalia.databaselib.table.OrganizationEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "contact_organization". The primary key is the String nodeId; a contact can have
 * a row under each department it belongs to, all with the same lxAccount.
 */
public class OrganizationEntityDao extends AbstractDao<OrganizationEntity, String> {

    /**
     * Table name as AbstractDao knows it; the SQL in createTable and dropTable repeats it
     * literally, so a rename has to change all three places.
     */
    public static final String TABLENAME = "contact_organization";

    /**
     * Properties of entity OrganizationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag true marks nodeId as the key column; each ordinal is the
         * column's position in createTable, so NODE_PID at ordinal 1 is read at cursor offset + 1
         * and bound at index 2.
         */
        public final static Property NodeId = new Property(0, String.class, "nodeId", true, "NODE_ID");
        public final static Property NodePid = new Property(1, String.class, "nodePid", false, "NODE_PID");
        public final static Property NodeName = new Property(2, String.class, "nodeName", false, "NODE_NAME");
        public final static Property NodeType = new Property(3, String.class, "nodeType", false, "NODE_TYPE");
        public final static Property PhoneNum = new Property(4, String.class, "phoneNum", false, "PHONE_NUM");
        public final static Property UserId = new Property(5, String.class, "userId", false, "USER_ID");
        public final static Property ImUserId = new Property(6, String.class, "imUserId", false, "IM_USER_ID");
        public final static Property LxAccount = new Property(7, String.class, "lxAccount", false, "LX_ACCOUNT");
        public final static Property Alias = new Property(8, String.class, "alias", false, "ALIAS");
        public final static Property Sex = new Property(9, String.class, "sex", false, "SEX");
        public final static Property CreateTime = new Property(10, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(11, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
        public final static Property FullDept = new Property(13, String.class, "fullDept", false, "FULL_DEPT");
        public final static Property HeadPointer = new Property(14, String.class, "headPointer", false, "HEAD_POINTER");
        public final static Property ExpandFile1 = new Property(15, String.class, "expandFile1", false, "EXPAND_FILE1");
        public final static Property ExpandFile2 = new Property(16, String.class, "expandFile2", false, "EXPAND_FILE2");
        /**
         * ExpandFile3 has the last ordinal, 17, so the table holds 18 columns and bindValues uses
         * indexes 1 to 18; a new property would take ordinal 18 and must be appended in
         * createTable, in both bindValues methods and in both readEntity methods.
         */
        public final static Property ExpandFile3 = new Property(17, String.class, "expandFile3", false, "EXPAND_FILE3");
    }

    /**
     * Both constructors only hand their arguments to AbstractDao, which reads the table and column
     * setup from the config; this class keeps no state of its own.
     */
    public OrganizationEntityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Session-bound form; the session goes to AbstractDao and this class does nothing more with
     * it.
     */
    public OrganizationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing; with false a
        // second run makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NODE_ID is TEXT PRIMARY KEY NOT NULL, so SQLite's row id is not the key and an entity
        // with a null nodeId cannot be inserted; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"contact_organization\" (" +
                "\"NODE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: nodeId
                "\"NODE_PID\" TEXT," + // 1: nodePid
                "\"NODE_NAME\" TEXT," + // 2: nodeName
                "\"NODE_TYPE\" TEXT," + // 3: nodeType
                "\"PHONE_NUM\" TEXT," + // 4: phoneNum
                "\"USER_ID\" TEXT," + // 5: userId
                "\"IM_USER_ID\" TEXT," + // 6: imUserId
                "\"LX_ACCOUNT\" TEXT," + // 7: lxAccount
                "\"ALIAS\" TEXT," + // 8: alias
                "\"SEX\" TEXT," + // 9: sex
                "\"CREATE_TIME\" TEXT," + // 10: createTime
                "\"UPDATE_TIME\" TEXT," + // 11: updateTime
                "\"STATUS\" TEXT," + // 12: status
                "\"FULL_DEPT\" TEXT," + // 13: fullDept
                "\"HEAD_POINTER\" TEXT," + // 14: headPointer
                "\"EXPAND_FILE1\" TEXT," + // 15: expandFile1
                "\"EXPAND_FILE2\" TEXT," + // 16: expandFile2
                "\"EXPAND_FILE3\" TEXT);"); // 17: expandFile3
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true it
        // is a no-op. All rows go with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"contact_organization\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement: parameter i takes the property with ordinal i - 1, and
     * a null field is simply left unbound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OrganizationEntity entity) {
        // The statement is reused across entities, so clearing first makes every unbound parameter
        // NULL; without it a field that is null now would keep the previous entity's value.
        stmt.clearBindings();

        String nodeId = entity.getNodeId();
        if (nodeId != null) {
            // A null nodeId leaves parameter 1 NULL, which the NOT NULL key column rejects on
            // insert.
            stmt.bindString(1, nodeId);
        }

        String nodePid = entity.getNodePid();
        if (nodePid != null) {
            stmt.bindString(2, nodePid);
        }

        String nodeName = entity.getNodeName();
        if (nodeName != null) {
            stmt.bindString(3, nodeName);
        }

        String nodeType = entity.getNodeType();
        if (nodeType != null) {
            stmt.bindString(4, nodeType);
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(5, phoneNum);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        String imUserId = entity.getImUserId();
        if (imUserId != null) {
            stmt.bindString(7, imUserId);
        }

        String lxAccount = entity.getLxAccount();
        if (lxAccount != null) {
            // lxAccount has ordinal 7, hence index 8; many rows may share one value, since only
            // NODE_ID is unique in the schema.
            stmt.bindString(8, lxAccount);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(9, alias);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(10, sex);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(12, updateTime);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }

        String fullDept = entity.getFullDept();
        if (fullDept != null) {
            stmt.bindString(14, fullDept);
        }

        String headPointer = entity.getHeadPointer();
        if (headPointer != null) {
            stmt.bindString(15, headPointer);
        }

        String expandFile1 = entity.getExpandFile1();
        if (expandFile1 != null) {
            stmt.bindString(16, expandFile1);
        }

        String expandFile2 = entity.getExpandFile2();
        if (expandFile2 != null) {
            stmt.bindString(17, expandFile2);
        }

        String expandFile3 = entity.getExpandFile3();
        if (expandFile3 != null) {
            // expandFile3, ordinal 17, fills the last placeholder, index 18.
            stmt.bindString(18, expandFile3);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement type; AbstractDao may use either variant, so
     * both must change together whenever the columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OrganizationEntity entity) {
        // Cleared for the same reason as in the DatabaseStatement variant: unbound means NULL only
        // after clearing.
        stmt.clearBindings();

        String nodeId = entity.getNodeId();
        if (nodeId != null) {
            stmt.bindString(1, nodeId);
        }

        String nodePid = entity.getNodePid();
        if (nodePid != null) {
            stmt.bindString(2, nodePid);
        }

        String nodeName = entity.getNodeName();
        if (nodeName != null) {
            stmt.bindString(3, nodeName);
        }

        String nodeType = entity.getNodeType();
        if (nodeType != null) {
            stmt.bindString(4, nodeType);
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(5, phoneNum);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(6, userId);
        }

        String imUserId = entity.getImUserId();
        if (imUserId != null) {
            stmt.bindString(7, imUserId);
        }

        String lxAccount = entity.getLxAccount();
        if (lxAccount != null) {
            stmt.bindString(8, lxAccount);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(9, alias);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(10, sex);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(12, updateTime);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }

        String fullDept = entity.getFullDept();
        if (fullDept != null) {
            stmt.bindString(14, fullDept);
        }

        String headPointer = entity.getHeadPointer();
        if (headPointer != null) {
            stmt.bindString(15, headPointer);
        }

        String expandFile1 = entity.getExpandFile1();
        if (expandFile1 != null) {
            stmt.bindString(16, expandFile1);
        }

        String expandFile2 = entity.getExpandFile2();
        if (expandFile2 != null) {
            stmt.bindString(17, expandFile2);
        }

        String expandFile3 = entity.getExpandFile3();
        if (expandFile3 != null) {
            stmt.bindString(18, expandFile3);
        }
    }

    /**
     * The key is the entity's first column, at offset + 0; offset is where this entity's columns
     * start in the cursor.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Builds a new entity through its 18-argument constructor, whose parameter order must equal
     * the column order; with offset 2, for example, nodeId is read from cursor column 2 and
     * expandFile3 from column 19.
     */
    @Override
    public OrganizationEntity readEntity(Cursor cursor, int offset) {
        OrganizationEntity entity = new OrganizationEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // nodeId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nodePid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nodeName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nodeType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phoneNum
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imUserId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lxAccount
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // alias
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sex
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createTime
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateTime
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // status
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fullDept
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // headPointer
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // expandFile1
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // expandFile2
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // expandFile3
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, nulls included, so the object
     * ends up matching the row and any unsaved changes on it are lost.
     */
    @Override
    public void readEntity(Cursor cursor, OrganizationEntity entity, int offset) {
        // This also resets nodeId, so filling the object from a different row changes its
        // identity.
        entity.setNodeId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNodePid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNodeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNodeType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneNum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLxAccount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAlias(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSex(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFullDept(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHeadPointer(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExpandFile1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExpandFile2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExpandFile3(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    /**
     * Called after an insert with SQLite's row id; that id is not the key here, so the text nodeId
     * the entity already holds is returned and rowId is unused.
     */
    @Override
    protected final String updateKeyAfterInsert(OrganizationEntity entity, long rowId) {
        return entity.getNodeId();
    }

    /**
     * Null-tolerant: a null entity gives a null key instead of an exception.
     */
    @Override
    public String getKey(OrganizationEntity entity) {
        if (entity != null) {
            return entity.getNodeId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this reads the entity without a null check, so the entity must be non-null;
     * the result is false when nodeId is unset.
     */
    @Override
    public boolean hasKey(OrganizationEntity entity) {
        return entity.getNodeId() != null;
    }

    /**
     * true lets AbstractDao's update and refresh paths work on this entity, which the
     * three-argument readEntity supports by writing into the given object.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
