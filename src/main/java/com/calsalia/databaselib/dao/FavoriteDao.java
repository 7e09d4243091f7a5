/*
 * Manages the favorite contacts stored per owner account through a singleton that holds the
 * favorite-entity DAO. The owner queries treat status "0" as deleted and sort by update time. The
 * bulk replace and the owner-wide delete both reuse queryByOwnerAccount, so they only remove rows
 * with that status filter applied. The replace runs its query, delete and insert inside one
 * session transaction.
 */
package com.calsalia.databaselib.dao;

import com.calsalia.databaselib.DataBaseManager;
import com.calsalia.databaselib.gen.DaoSession;
import com.calsalia.databaselib.gen.FavoriteEntityDao;
import com.calsalia.databaselib.table.FavoriteEntity;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * desc   : 常用联系人数据操作类
 */

public class FavoriteDao {

    /**
     * Taken from DataBaseManager's session when the singleton is first built. The transactional
     * method also fetches the session again to open its transaction.
     */
    private FavoriteEntityDao favoriteEntityDao;

    private FavoriteDao() {
        favoriteEntityDao = DataBaseManager.getInstance().getDaoSession().getFavoriteEntityDao();
    }

    public static FavoriteDao getInstance() {
        return FavoriteDAOHolder.INSTANCE;
    }

    private static class FavoriteDAOHolder {
        private static final FavoriteDao INSTANCE = new FavoriteDao();
    }

    /**
     * 添加或者更新单个联系人
     */
    public void addOrUpdateFavorite(FavoriteEntity favoriteTableEntity) {
        // Replaces the stored row with the same primary key, if one exists.
        favoriteEntityDao.insertOrReplace(favoriteTableEntity);
    }

    /**
     * 添加或者更新联系人集合
     */
    public void addOrUpdateFavorite(List<FavoriteEntity> favoriteTableEntities) {
        // Inserts or replaces the whole list in one transaction.
        favoriteEntityDao.insertOrReplaceInTx(favoriteTableEntities);
    }

    /**
     * 在一个事务中先删除该账号已有的常用联系人, 再写入新的联系人集合
     */
    public void addOrUpdateFavoriteByTx(final List<FavoriteEntity> favoriteTableEntities,
                                        final String ownerAccount) {
        DaoSession daoSession = DataBaseManager.getInstance().getDaoSession();
        // An exception anywhere in run() stops the transaction from being marked successful, so
        // the delete is rolled back as well.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Only rows with status other than "0" are found here. Rows already marked "0"
                // stay in the table unless a new entity shares their key.
                List<FavoriteEntity> favoriteEntities = queryByOwnerAccount(ownerAccount);
                favoriteEntityDao.deleteInTx(favoriteEntities);
                for (FavoriteEntity favorite : favoriteTableEntities) {
                    // Changes the caller's entity objects in place, so they all carry ownerAccount
                    // after the call. A null list throws here and rolls back the delete.
                    favorite.setOwnerAccount(ownerAccount);
                }
                favoriteEntityDao.insertOrReplaceInTx(favoriteTableEntities);
            }
        });
    }

    /**
     * 删除单个联系人
     */
    public void deleteFavorite(String key) {
        // Deletes by String primary key, whatever the row's owner or status.
        favoriteEntityDao.deleteByKey(key);
    }

    /**
     * 删除该账号的全部常用联系人
     */
    public void deleteFavoriteByOwnerAccount(String account) {
        // Uses the same status filter, so rows with status "0" for this account are not removed.
        List<FavoriteEntity> favoriteEntities = queryByOwnerAccount(account);
        favoriteEntityDao.deleteInTx(favoriteEntities);
    }

    /**
     * 删除单个联系人
     */
    public void deleteFavorite(FavoriteEntity favoriteTableEntity) {
        favoriteEntityDao.delete(favoriteTableEntity);
    }

    /**
     * 删除多个联系人
     */
    public void deleteFavorite(String ownerAccount, String lxAccount) {
        QueryBuilder<FavoriteEntity> qb = favoriteEntityDao.queryBuilder();
        // No status filter here, so every row for this owner and account pair is deleted. That can
        // be more than one row.
        List<FavoriteEntity> list = qb.where(qb.and(FavoriteEntityDao.Properties.OwnerAccount.eq(ownerAccount),
                FavoriteEntityDao.Properties.LxAccount.eq(lxAccount))).list();
        favoriteEntityDao.deleteInTx(list);
    }

    /**
     * 查询常用联系人 (过滤掉状态为删除的)
     */
    public List<FavoriteEntity> queryByOwnerAccount(String ownerAccount) {
        QueryBuilder<FavoriteEntity> qb = favoriteEntityDao.queryBuilder();

        WhereCondition whereCondition = qb.and(FavoriteEntityDao.Properties.OwnerAccount.eq(ownerAccount),
                FavoriteEntityDao.Properties.Status.notEq("0"));

        // Ascending, so the least recently updated favorite comes first.
        qb.orderAsc(FavoriteEntityDao.Properties.UpdateTime);
        List<FavoriteEntity> favoriteEntities = qb
                .where(whereCondition)
                .list();
        return favoriteEntities;
    }

    public boolean queryByOwnerAccountAndLxAccount(String ownerAccount, String lxAccount) {
        QueryBuilder<FavoriteEntity> qb = favoriteEntityDao.queryBuilder();

        WhereCondition ownerAndAccount = qb.and(FavoriteEntityDao.Properties.OwnerAccount.eq(ownerAccount),
                FavoriteEntityDao.Properties.LxAccount.eq(lxAccount));
        // The order of the two conditions inside and() does not change which rows match.
        WhereCondition notDeleted = FavoriteEntityDao.Properties.Status.notEq("0");
        qb.where(qb.and(notDeleted, ownerAndAccount)).limit(1);
        List<FavoriteEntity> matches = qb.list();
        // limit(1) caps the list at one row, so this is true when at least one live row exists for
        // the pair.
        return matches.size() == 1;
    }
}
