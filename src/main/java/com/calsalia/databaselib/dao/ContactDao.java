/*
 * Wraps the contact-entity DAO in a lazily built singleton for saving, deleting and looking up
 * contacts. Writes go straight to the DAO by entity or by String primary key. The lookup by
 * account treats status "0" as deleted and returns at most one row.
 */
package com.calsalia.databaselib.dao;

import com.calsalia.databaselib.DataBaseManager;
import com.calsalia.databaselib.gen.ContactEntityDao;
import com.calsalia.databaselib.table.ContactEntity;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * desc   : 联系人数据操作类
 */

public class ContactDao {

    private ContactEntityDao contactEntityDao;

    /**
     * Needs DataBaseManager's session to be ready when getInstance is first called.
     */
    private ContactDao() {
        contactEntityDao = DataBaseManager.getInstance().getDaoSession().getContactEntityDao();
    }

    public static ContactDao getInstance() {
        return ContactDAOHolder.INSTANCE;
    }

    /**
     * The nested holder defers creating the instance until the first getInstance call, and
     * class-initialization locking keeps that creation single.
     */
    private static class ContactDAOHolder {
        private static final ContactDao INSTANCE = new ContactDao();
    }

    /**
     * 添加或者更新单个联系人
     */
    public void addOrUpdateContact(ContactEntity contactTableEntity) {
        // Inserts the contact, or replaces the stored row that has the same primary key.
        contactEntityDao.insertOrReplace(contactTableEntity);
    }

    /**
     * 添加或者更新联系人集合
     */
    public void addOrUpdateContact(List<ContactEntity> contactTableEntities) {
        // Every entity is written in a single transaction, so a failure leaves none of this batch
        // applied.
        contactEntityDao.insertOrReplaceInTx(contactTableEntities);
    }

    /**
     * 删除单个联系人
     */
    public void deleteContact(String key) {
        // The key is the String primary key. A key with no row deletes nothing.
        contactEntityDao.deleteByKey(key);
    }

    /**
     * 删除单个联系人
     */
    public void deleteContact(ContactEntity contactTableEntity) {
        contactEntityDao.delete(contactTableEntity);
    }

    /**
     * 获取一个联系人 (过滤掉状态为删除的)
     */
    public ContactEntity queryByLxAccount(String lxAccount) {
        QueryBuilder<ContactEntity> qb = contactEntityDao.queryBuilder();
        // Both conditions must hold. A row whose status is NULL also fails the not-equal test,
        // because SQL comparisons with NULL are never true.
        qb.where(qb.and(
                ContactEntityDao.Properties.LxAccount.eq(lxAccount),
                ContactEntityDao.Properties.Status.notEq("0")))
                .limit(1);
        // limit(1) caps the result, so when several rows share the account an arbitrary one is
        // returned, since no order is set.
        List<ContactEntity> matches = qb.list();
        ContactEntity contactTableEntity = null;
        // Returns null, not an exception, when no live contact matches.
        if (matches.size() > 0) {
            contactTableEntity = matches.get(0);
        }
        return contactTableEntity;
    }

}
