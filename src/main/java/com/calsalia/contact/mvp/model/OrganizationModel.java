/*
 * Reads the organization tree from the local organization store, one level at a time. The Flowable
 * method queries on an io thread and delivers on the main thread. The synchronous method returns
 * the children of a node directly. Which query runs depends on whether the node id is the
 * top-level code.
 */
package com.calsalia.contact.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.contact.data.StaticConstant;
import com.calsalia.contact.mvp.contract.OrganizationContract;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 组织列的处理类
 */
public class OrganizationModel extends BaseModel implements OrganizationContract.Model {

    public OrganizationModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<List<OrganizationEntity>> getOrganizationList(String ownerAccount, final String nodeId) {
        //nodeId可能是“0”(第一级)、其它是点击二级的时候
        return Flowable.create((FlowableOnSubscribe<List<OrganizationEntity>>) emitter -> {
            OrganizationDao organizationDao = OrganizationDao.getInstance();
            if (organizationDao == null)
                return;
            // For example, nodeId "0" runs queryByNodeType("0") and returns every scope-type
            // entry. Any other id runs queryByNodePid and returns the entries whose parent id
            // equals it.
            if (StaticConstant.NODE_TYPE_SCOPE.equals(nodeId)) {
                List<OrganizationEntity> resultListFirst = organizationDao.queryByNodeType(StaticConstant.NODE_TYPE_SCOPE);
                // Null results from either query are not emitted, and a missing DAO also yields no
                // list.
                if (resultListFirst != null) {
                    emitter.onNext(resultListFirst);
                }
            } else {
                List<OrganizationEntity> list = organizationDao.queryByNodePid(nodeId);
                if (list != null) {
                    emitter.onNext(list);
                }
            }
        }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()) //指定的是下游的线程。
                .subscribeOn(Schedulers.io());//指定的是上游发送事件的线程。
    }

    //同步获取
    @Override
    public List<OrganizationEntity> getOrganizationUser(String nodeId) {
        // Runs the DAO query on the calling thread with no scheduler switch, so a caller on the
        // main thread waits for it. Unlike the Flowable method, it does not check whether the DAO
        // instance is null.
        OrganizationDao organizationDao = OrganizationDao.getInstance();
        return organizationDao.queryByNodePid(nodeId);
    }
}
