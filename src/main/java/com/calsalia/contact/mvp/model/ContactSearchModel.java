/*
 * Searches stored organization entries by text. The DAO query runs on an io thread and the
 * matching list is delivered on the main thread, with at most one list emitted per subscription.
 */
package com.calsalia.contact.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.contact.mvp.contract.ContactSearchContract;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.OrganizationEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 搜索
 */
public class ContactSearchModel extends BaseModel implements ContactSearchContract.Model {

    public ContactSearchModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<List<OrganizationEntity>> searchContactList(String like, int limit) {
        // The query runs anew for each subscription, so every keystroke-driven subscribe repeats
        // the database search.
        return Flowable.create((FlowableOnSubscribe<List<OrganizationEntity>>) emitter -> {
            OrganizationDao organizationDao = OrganizationDao.getInstance();
            // Without a DAO instance nothing is emitted. A null result list is likewise skipped,
            // so the view receives no onSearchResult for it.
            if (organizationDao == null)
                return;
            List<OrganizationEntity> resultList = organizationDao.queryContactByLike(like, limit);
            if (resultList != null) {
                emitter.onNext(resultList);
            }
        }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()) //指定的是下游的线程。
                .subscribeOn(Schedulers.io());//指定的是上游发送事件的线程。
    }
}
