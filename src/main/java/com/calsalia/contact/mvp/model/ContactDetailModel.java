/*
 * Supplies contact detail from two sources. The first is a local lookup by account that queries on
 * an io thread and delivers on the main thread. The second is a set of Retrofit calls that fetch
 * the detail and add or remove a favorite link. Each network method obtains ContactNetService from
 * the repository manager and builds a fresh HttpPostReqBody holding only the one account field its
 * endpoint reads.
 */
package com.calsalia.contact.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.contact.data.api.ContactNetService;
import com.calsalia.contact.data.api.HttpPostReqBody;
import com.calsalia.contact.data.entity.ContactDetailResponseEntity;
import com.calsalia.contact.mvp.contract.ContactDetailContract;
import com.calsalia.databaselib.dao.ContactDao;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 处理数据
 */
public class ContactDetailModel extends BaseModel implements ContactDetailContract.Model {

    public ContactDetailModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<ContactEntity> getContactDetail(String lxAccount) {
        // The lookup runs again on each subscription. A stored contact is emitted once and the
        // stream then completes. An unknown account gives a stream that completes with no item, so
        // subscribers must handle the empty case.
        return Flowable.create((FlowableOnSubscribe<ContactEntity>) emitter -> {
            ContactDao contactDao = ContactDao.getInstance();
            // Without a DAO instance the stream emits nothing and completes.
            if (contactDao == null) {
                emitter.onComplete();
                return;
            }
            // A null lxAccount is passed straight to the DAO, so how it matches is left to
            // queryByLxAccount.
            ContactEntity contactDetailLocal = contactDao.queryByLxAccount(lxAccount);
            if (contactDetailLocal != null) {
                emitter.onNext(contactDetailLocal);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread()) //指定的是下游的线程。
                .subscribeOn(Schedulers.io());//指定的是上游发送事件的线程。
    }

    @Override
    public Flowable<HttpResponseBody<ContactDetailResponseEntity>> getContactDetailNet(String lxAccount) {
        // The network flowables get no subscribeOn or observeOn here, unlike getContactDetail, so
        // threading is decided where they are subscribed.
        final ContactNetService contactNetService = mRepositoryManager.obtainRetrofitService(ContactNetService.class);
        HttpPostReqBody httpPostReqBody = new HttpPostReqBody();
        // Only lxAccount is set. page and pageSize stay 0 and the other strings stay null.
        httpPostReqBody.setLxAccount(lxAccount);
        return contactNetService.getContactDetailPost(httpPostReqBody);
    }

    @Override
    public Flowable<HttpResponseBody<ContactEntity>> addFavorite(String linkedLxAccount) {
        // linkedLxAccount is the only field set, for both adding and removing a favorite.
        final ContactNetService contactNetService = mRepositoryManager.obtainRetrofitService(ContactNetService.class);
        HttpPostReqBody httpPostReqBody = new HttpPostReqBody();
        httpPostReqBody.setLinkedLxAccount(linkedLxAccount);
        return contactNetService.addFavorite(httpPostReqBody);
    }

    @Override
    public Flowable<HttpResponseBody<ContactEntity>> delFavorite(String linkedLxAccount) {
        final ContactNetService contactNetService = mRepositoryManager.obtainRetrofitService(ContactNetService.class);
        HttpPostReqBody httpPostReqBody = new HttpPostReqBody();
        httpPostReqBody.setLinkedLxAccount(linkedLxAccount);
        return contactNetService.delFavorite(httpPostReqBody);
    }
}
