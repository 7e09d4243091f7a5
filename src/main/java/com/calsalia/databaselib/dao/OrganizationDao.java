/*
 * Serves the organization tree, where each row is a node with an id, parent id, type and status,
 * through a singleton over the organization-entity DAO. Most lookups drop status "0" rows, sort by
 * node type descending and then alias ascending, and filter by parent, type, id or a keyword. The
 * full refresh clears the table and reinserts inside one transaction. The keyword search removes
 * repeated accounts after the SQL limit has been applied.
 */
package com.calsalia.databaselib.dao;

import com.calsalia.databaselib.DataBaseManager;
import com.calsalia.databaselib.gen.DaoSession;
import com.calsalia.databaselib.gen.OrganizationEntityDao;
import com.calsalia.databaselib.table.OrganizationEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * desc   : 组织架构数据操作类
 */
public class OrganizationDao {
    /**
     * Bound once when the singleton is created, so DataBaseManager's session must exist before the
     * first getInstance call.
     */
    private final OrganizationEntityDao organizationEntityDao;

    private OrganizationDao() {
        organizationEntityDao = DataBaseManager.getInstance().getDaoSession().getOrganizationEntityDao();
    }

    public static OrganizationDao getInstance() {
        return OrganizationDaoHolder.INSTANCE;
    }

    /**
     * Lazily initialized on the first getInstance call, and JVM class initialization guarantees a
     * single instance.
     */
    private static class OrganizationDaoHolder {
        private static final OrganizationDao INSTANCE = new OrganizationDao();
    }

    /**
     * 添加或者更新单个组织架构信息
     */
    public void addOrUpdateOrganization(OrganizationEntity organizationTableEntity) {
        // Replaces the row with the same primary key, if one exists.
        organizationEntityDao.insertOrReplace(organizationTableEntity);
    }

    /**
     * 添加或者更新信息集合
     */
    public void addOrUpdateOrganization(List<OrganizationEntity> organizationTableEntities) {
        // Inserts or replaces the list inside one transaction.
        organizationEntityDao.insertOrReplaceInTx(organizationTableEntities);
    }

    /**
     * 先删除后添加或者更新信息集合
     */
    public void refreshOrganization(final List<OrganizationEntity> organizationTableEntities) {
        DaoSession daoSession = DataBaseManager.getInstance().getDaoSession();
        // deleteAll and the insert share one transaction. If the insert fails, the old rows come
        // back instead of leaving an empty table.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                organizationEntityDao.deleteAll();
                organizationEntityDao.insertOrReplaceInTx(organizationTableEntities);
            }
        });
    }

    /**
     * 删除单个组织架构信息
     */
    public void deleteOrganization(String key) {
        // Deletes by String primary key, whatever the node's status.
        organizationEntityDao.deleteByKey(key);
    }

    /**
     * 删除单个组织架构信息
     */
    public void deleteOrganization(OrganizationEntity organizationTableEntity) {
        organizationEntityDao.delete(organizationTableEntity);
    }

    /**
     * 查询所有组织信息
     */
    public List<OrganizationEntity> queryAll() {
        // Only status other than "0". Rows with a NULL status are also left out by SQL's
        // not-equal.
        return organizationEntityDao.queryBuilder()
                .where(OrganizationEntityDao.Properties.Status.notEq("0"))
                .list();
    }

    /**
     * 查询所有组织信息 条目数
     */
    public long queryAllSize() {
        // Has no status filter, so it counts status "0" rows too and can exceed the size of
        // queryAll().
        return organizationEntityDao.queryBuilder().count();
    }

    /**
     * 根据节点类型 查询组织架构信息列表 (过滤掉状态为删除的)
     */
    public List<OrganizationEntity> queryByNodeType(String nodeType) {
        QueryBuilder<OrganizationEntity> qb = organizationEntityDao.queryBuilder();

        WhereCondition whereCondition = qb.and(OrganizationEntityDao.Properties.NodeType.eq(nodeType),
                OrganizationEntityDao.Properties.Status.notEq("0"));

        // With the type fixed by the filter, the type ordering changes nothing, so results come
        // out in alias order.
        qb.orderDesc(OrganizationEntityDao.Properties.NodeType).orderAsc(OrganizationEntityDao.Properties.Alias);
        List<OrganizationEntity> organizations = qb
                .where(whereCondition)
                .list();
        return organizations;
    }

    /**
     * 根据父节点ID (过滤掉状态为删除的)
     */
    public List<OrganizationEntity> queryByNodePid(String nodePid) {
        QueryBuilder<OrganizationEntity> qb = organizationEntityDao.queryBuilder();

        WhereCondition whereCondition = qb.and(OrganizationEntityDao.Properties.Status.notEq("0"),
                OrganizationEntityDao.Properties.NodePid.eq(nodePid));
        // Children of mixed types are grouped with the larger type value first. For a text column,
        // "2" sorts before "1".
        qb.orderDesc(OrganizationEntityDao.Properties.NodeType).orderAsc(OrganizationEntityDao.Properties.Alias);
        List<OrganizationEntity> entities = qb
                .where(whereCondition)
                .list();
        return entities;
    }

    /**
     * 根据节点ID 查询单个组织信息 (过滤掉状态为删除的)
     */
    public OrganizationEntity queryOneByNodeId(String nodeId) {
        QueryBuilder<OrganizationEntity> qb = organizationEntityDao.queryBuilder();
        // Returns at most one live node. With no ordering set, which of several rows with the same
        // id comes back is not fixed.
        qb.where(qb.and(
                OrganizationEntityDao.Properties.Status.notEq("0"),
                OrganizationEntityDao.Properties.NodeId.eq(nodeId)))
                .limit(1);
        List<OrganizationEntity> organizationEntities = qb.list();
        OrganizationEntity organizationTableEntity = null;
        if (organizationEntities.size() > 0) {
            organizationTableEntity = organizationEntities.get(0);
        }
        return organizationTableEntity;
    }

    /**
     * 查询组织 最大的更新时间
     */
    public String getMaxUpdateTime() {
        // Returned unchanged when the table is empty, so callers get "" instead of null.
        String lastUpdateTime = "";
        // Scans every row, including status "0" rows, and takes the highest update time in the
        // column's own ordering.
        List<OrganizationEntity> organizationEntities = organizationEntityDao.queryBuilder()
                .orderDesc(OrganizationEntityDao.Properties.UpdateTime)
                .limit(1)
                .list();
        if (organizationEntities.size() > 0) {
            lastUpdateTime = organizationEntities.get(0).getUpdateTime();
        }
        return lastUpdateTime;
    }

    /**
     * 根据父节点ID and 节点类型
     */
    public List<OrganizationEntity> queryByNodeTypeAndId(String nodePid, String nodeType) {
        QueryBuilder<OrganizationEntity> qb = organizationEntityDao.queryBuilder();
        WhereCondition whereCondition = qb.and(OrganizationEntityDao.Properties.NodePid.eq(nodePid), OrganizationEntityDao.Properties.NodeType.eq(nodeType));

        // Wraps the parent-and-type condition in the status filter, so all three conditions must
        // hold.
        whereCondition = qb.and(OrganizationEntityDao.Properties.Status.notEq("0"), whereCondition);

        qb.orderDesc(OrganizationEntityDao.Properties.NodeType).orderAsc(OrganizationEntityDao.Properties.Alias);

        List<OrganizationEntity> entities = qb
                .where(whereCondition)
                .list();
        return entities;
    }

    /**
     * 按关键字模糊查询联系人, 并过滤掉相同的联系人
     * type == 2
     * status != 0
     */
    public List<OrganizationEntity> queryContactByLike(String keyWord, int limit) {
        QueryBuilder<OrganizationEntity> qb = organizationEntityDao.queryBuilder();
        // The keyword goes into the pattern without escaping, so any % or _ in it also act as
        // wildcards. An empty keyword gives "%%", which matches any non-null value.
        WhereCondition condition = OrganizationEntityDao.Properties.LxAccount.like("%" + keyWord + "%");
        WhereCondition byName = OrganizationEntityDao.Properties.NodeName.like("%" + keyWord + "%");
        WhereCondition byAlias = OrganizationEntityDao.Properties.Alias.like("%" + keyWord + "%");
        WhereCondition byPhone = OrganizationEntityDao.Properties.PhoneNum.like("%" + keyWord + "%");

        condition = qb.or(condition, byName, byAlias, byPhone);
        // Only nodes of type "2" are searched, and they must match on at least one of the four
        // fields.
        condition = qb.and(OrganizationEntityDao.Properties.NodeType.eq("2"), condition);
        condition = qb.and(OrganizationEntityDao.Properties.Status.notEq("0"), condition);

        qb.orderDesc(OrganizationEntityDao.Properties.NodeType).orderAsc(OrganizationEntityDao.Properties.Alias);

        // The limit is applied before duplicates are removed. For example, limit 3 returning
        // accounts A, A, B yields only [A, B].
        List<OrganizationEntity> entities = qb
                .where(condition)
                .limit(limit)
                .list();
        List<OrganizationEntity> result = new ArrayList<>();
        List<String> lxAccountList = new ArrayList<>();
        try {
            for (OrganizationEntity entity : entities) {
                // Keeps the first row for each account in alias order. A null account is kept
                // once, because ArrayList.contains handles null.
                if (!lxAccountList.contains(entity.getLxAccount())) {
                    result.add(entity);
                    lxAccountList.add(entity.getLxAccount());
                }
            }
        } catch (Exception e) {
            // On any exception, the rows collected so far are still returned.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the first live type "2" node with this exact account in alias order, or null when
     * none matches.
     */
    public OrganizationEntity queryContactByLxAccount(String lxAccount) {
        QueryBuilder<OrganizationEntity> qb = organizationEntityDao.queryBuilder();
        WhereCondition condition = OrganizationEntityDao.Properties.LxAccount.eq(lxAccount);
        condition = qb.and(OrganizationEntityDao.Properties.NodeType.eq("2"), condition);
        condition = qb.and(OrganizationEntityDao.Properties.Status.notEq("0"), condition);
        qb.orderDesc(OrganizationEntityDao.Properties.NodeType).orderAsc(OrganizationEntityDao.Properties.Alias);
        List<OrganizationEntity> entities = qb
                .where(condition)
                .limit(1)
                .list();
        return (entities.size() > 0) ? entities.get(0) : null;
    }

}
