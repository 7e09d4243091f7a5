package com.calsalia.app.maia.database.common;

import android.content.Context;

import com.calsalia.app.maia.base.util.LogUtils;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 数据库：opens the app's greenDAO database from its generated classes, which are only known by
 * name at run time.
 */
public class DaoHelper {

    private AbstractDaoSession mDaoSession;

    private static final class InstanceHolder {
        private static final DaoHelper INSTANCE = new DaoHelper();
    }

    private DaoHelper() {
    }

    public static DaoHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates the open helper (a DatabaseOpenHelper with a (Context, String) constructor), opens
     * the database through it, creating or upgrading it, and starts a session of the DaoMaster. A
     * class that does not fit is logged and no session is made.
     */
    public void init(Class openHelperClazz, Class daoMasterClass, Context context, String dbName) {
        try {
            DatabaseOpenHelper helper = (DatabaseOpenHelper) openHelperClazz
                    .getConstructor(Context.class, String.class)
                    .newInstance(context.getApplicationContext(), dbName);
            AbstractDaoMaster daoMaster = (AbstractDaoMaster) daoMasterClass
                    .getConstructor(Database.class)
                    .newInstance(helper.getWritableDb());
            mDaoSession = daoMaster.newSession();
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogUtils.e(e);
        }
    }
}
