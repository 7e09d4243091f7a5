/*
 * Keeps one shared handle on the app-entity DAO, taken from the DataBaseManager session, to store
 * app lists and read them back filtered by user account.
 */
package com.calsalia.databaselib.dao;

import com.calsalia.databaselib.DataBaseManager;
import com.calsalia.databaselib.gen.AppEntityDao;
import com.calsalia.databaselib.table.AppEntity;

import java.util.List;

/**
 * desc   : 应用中心数据库操作类
 */
public class AppCenterDao {

    /**
     * Captured once, on first use. Later changes to DataBaseManager's session are not seen here.
     */
    private AppEntityDao mAppEntityDao;

    /**
     * DataBaseManager must already have a working session when getInstance is first called.
     * Otherwise building the singleton fails.
     */
    private AppCenterDao() {
        mAppEntityDao = DataBaseManager.getInstance().getDaoSession().getAppEntityDao();
    }

    public static AppCenterDao getInstance() {
        return AppCenterDaoHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and the JVM's class-initialization locking makes it thread-safe.
     */
    private static class AppCenterDaoHolder {
        private static final AppCenterDao INSTANCE = new AppCenterDao();
    }

    /**
     * 保存应用列表
     */
    public void saveAppList(List<AppEntity> appLists) {
        // Runs in one transaction. A row whose primary key already exists is replaced instead of
        // duplicated.
        mAppEntityDao.insertOrReplaceInTx(appLists);
    }

    /**
     * 获取应用中心列表
     *
     * @param queryAccount 查询人的账号
     */
    public List<AppEntity> getAppList(String queryAccount) {
        // Exact match on user account. A null or unknown account gives an empty list, not null.
        return mAppEntityDao.queryBuilder()
                .where(AppEntityDao.Properties.UserAccount.eq(queryAccount))
                .list();
    }

}
