/*
 * Holds one DAO for each of the four entity tables, all sharing a single Database. The constructor
 * clones each DAO's config from the shared map, gives each clone an identity scope of the
 * requested type, and builds the DAOs on those clones. It then registers each DAO under its entity
 * class, so the session's generic calls can find the right DAO. clear() empties those four
 * identity scopes.
 */
package com.calsalia.databaselib.gen;

import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.databaselib.table.OrganizationEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appEntityDaoConfig;
    private final DaoConfig contactEntityDaoConfig;
    private final DaoConfig favoriteEntityDaoConfig;
    private final DaoConfig organizationEntityDaoConfig;

    private final AppEntityDao appEntityDao;
    private final ContactEntityDao contactEntityDao;
    private final FavoriteEntityDao favoriteEntityDao;
    private final OrganizationEntityDao organizationEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so sessions built from the same map
        // do not share cached entities. Each of the four DAO classes must be in the map, or get
        // returns null and the clone call throws.
        appEntityDaoConfig = daoConfigMap.get(AppEntityDao.class).clone();
        appEntityDaoConfig.initIdentityScope(type);

        contactEntityDaoConfig = daoConfigMap.get(ContactEntityDao.class).clone();
        contactEntityDaoConfig.initIdentityScope(type);

        favoriteEntityDaoConfig = daoConfigMap.get(FavoriteEntityDao.class).clone();
        favoriteEntityDaoConfig.initIdentityScope(type);

        organizationEntityDaoConfig = daoConfigMap.get(OrganizationEntityDao.class).clone();
        organizationEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // reads its scope from the config it receives.
        appEntityDao = new AppEntityDao(appEntityDaoConfig, this);
        contactEntityDao = new ContactEntityDao(contactEntityDaoConfig, this);
        favoriteEntityDao = new FavoriteEntityDao(favoriteEntityDaoConfig, this);
        organizationEntityDao = new OrganizationEntityDao(organizationEntityDaoConfig, this);

        // Registering maps each entity class to its DAO, so the generic session methods inherited
        // from AbstractDaoSession can route an entity to the right table.
        registerDao(AppEntity.class, appEntityDao);
        registerDao(ContactEntity.class, contactEntityDao);
        registerDao(FavoriteEntity.class, favoriteEntityDao);
        registerDao(OrganizationEntity.class, organizationEntityDao);
    }
    
    /**
     * Only drops cached entities from the four scopes; database rows are untouched, and later
     * loads read them again.
     */
    public void clear() {
        appEntityDaoConfig.clearIdentityScope();
        contactEntityDaoConfig.clearIdentityScope();
        favoriteEntityDaoConfig.clearIdentityScope();
        organizationEntityDaoConfig.clearIdentityScope();
    }

    public AppEntityDao getAppEntityDao() {
        return appEntityDao;
    }

    public ContactEntityDao getContactEntityDao() {
        return contactEntityDao;
    }

    public FavoriteEntityDao getFavoriteEntityDao() {
        return favoriteEntityDao;
    }

    public OrganizationEntityDao getOrganizationEntityDao() {
        return organizationEntityDao;
    }

}
