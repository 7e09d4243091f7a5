/*
 * Runs the contacts search for SearchDao. doQuery saves the subscriber, builds a Flowable from the
 * keyword through query and subscribes to it; abort cancels through the saved subscriber. The
 * emitter runs on an RxJava io thread, and the subscriber gets results on the Android main thread.
 * Before any doQuery, abort has nothing to cancel and returns.
 */
package com.calsalia.ecloud.rongcloud.business.search.dao;

import com.calsalia.ecloud.rongcloud.business.search.SearchResultSubscriber;
import com.calsalia.ecloud.rongcloud.business.search.bean.ContactsBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: ContactsSearchDao
 * 描述: 联系人搜索 DAO.
 * 提供針對 "通讯录" 的搜索动作实现
 **/

class ContactsSearchDao extends SearchDao<List<ContactsBean>> {

    /**
     * 保存当前的订阅者, 以便 abort() 时取消订阅.
     */
    private SearchResultSubscriber<List<ContactsBean>> mSearchResultSubscriber;

    @Override
    void doQuery(String keyWord, SearchResultSubscriber<List<ContactsBean>> mSearchResultSubscriber) {
        // Saved so that abort can reach it; a later doQuery replaces it, leaving an earlier search
        // uncancellable through this DAO.
        this.mSearchResultSubscriber = mSearchResultSubscriber;
        // subscribeOn puts the emitter on the io scheduler regardless of its position, and
        // observeOn hands each list to the subscriber on the main thread.
        query(keyWord)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(mSearchResultSubscriber);
    }

    @Override
    void abort() {
        if (mSearchResultSubscriber != null) {
            mSearchResultSubscriber.abort();
        }
    }

    /**
     * 执行 "通讯录" 搜索, 目前两种情况都只发送一个空结果.
     *
     * @param keyWord 搜索关键字
     * @return 联系人搜索结果的 Flowable
     */
    private Flowable<List<ContactsBean>> query(String keyWord) {
        // The inherited isSpecialKeyWord picks the branch.
        if (isSpecialKeyWord(keyWord)) {
            return Flowable.create(new FlowableOnSubscribe<List<ContactsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<ContactsBean>> emitter) {
                    // A fresh empty list per subscription, so onResult gets size 0.
                    emitter.onNext(new ArrayList<ContactsBean>());
                }
            }, BackpressureStrategy.BUFFER);
        } else {
            return Flowable.create(new FlowableOnSubscribe<List<ContactsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<ContactsBean>> emitter) {
                    emitter.onNext(new ArrayList<ContactsBean>());
                }
            }, BackpressureStrategy.BUFFER);
        }
    }
}
