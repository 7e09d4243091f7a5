/*
 * Loads an owner account's favorite contacts from the local favorites store, querying on an io
 * thread and delivering the list on the main thread. It also requests one page of favorites from
 * the server through ContactNetService. The local read emits at most one list per subscription.
 */
package com.calsalia.contact.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.contact.data.api.ContactNetService;
import com.calsalia.contact.data.api.HttpPostReqBody;
import com.calsalia.contact.data.entity.FavoriteResponseEntity;
import com.calsalia.contact.mvp.contract.ContactContract;
import com.calsalia.databaselib.dao.FavoriteDao;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 处理常用联系人数据
 */
public class ContactModel extends BaseModel implements ContactContract.Model {

    public ContactModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<List<FavoriteEntity>> getFavoriteList(String ownerAccount) {
        return Flowable.create((FlowableOnSubscribe<List<FavoriteEntity>>) emitter -> {
            FavoriteDao favoriteDao = FavoriteDao.getInstance();
            // A missing DAO instance means no list is emitted.
            if (favoriteDao == null)
                return;
            // The query is keyed only by ownerAccount. A null result is dropped rather than
            // emitted, so the view sees no empty-list callback for it.
            List<FavoriteEntity> list = favoriteDao.queryByOwnerAccount(ownerAccount);
            if (list != null) {
                emitter.onNext(list);
            }
        }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()) //指定的是下游的线程。
                .subscribeOn(Schedulers.io());//指定的是上游发送事件的线程。
    }

    @Override
    public Flowable<HttpResponseBody<FavoriteResponseEntity>> getFavoriteListNet(int page, int pageSize) {
        final ContactNetService contactNetService = mRepositoryManager.obtainRetrofitService(ContactNetService.class);
        HttpPostReqBody httpPostReqBody = new HttpPostReqBody();
        httpPostReqBody.setPage(page);
        httpPostReqBody.setPageSize(pageSize);
        return contactNetService.getFavoriteList(httpPostReqBody);
    }
}
