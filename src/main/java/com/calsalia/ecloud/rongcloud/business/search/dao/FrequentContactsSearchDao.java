/*
 * Runs the frequent contacts search for SearchDao. doQuery keeps the subscriber, builds a Flowable
 * through query and subscribes to it, and abort cancels through the kept subscriber. The emitter
 * body executes on an RxJava io thread, and results are observed on the Android main thread. If
 * doQuery has not run yet, abort simply returns.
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
 * 类名: FrequentContactsSearchDao
 * 描述: 常用联系人搜索 DAO.
 * 提供針對 "常用联系人" 的搜索动作实现
 **/

class FrequentContactsSearchDao extends SearchDao<List<ContactsBean>> {

    /**
     * 保存当前的订阅者, 以便 abort() 时取消订阅.
     */
    private SearchResultSubscriber<List<ContactsBean>> mSearchResultSubscriber;

    @Override
    void doQuery(String keyWord, SearchResultSubscriber<List<ContactsBean>> mSearchResultSubscriber) {
        // Held for abort; calling doQuery again replaces it, so abort then cancels only the newest
        // search.
        this.mSearchResultSubscriber = mSearchResultSubscriber;
        // The emitter runs on io whatever the position of subscribeOn, and observeOn switches each
        // emitted list to the main thread before it reaches the subscriber.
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
     * 执行 "常用联系人" 搜索, 目前两种情况都只发送一个空结果.
     *
     * @param keyWord 搜索关键字
     * @return 常用联系人搜索结果的 Flowable
     */
    private Flowable<List<ContactsBean>> query(String keyWord) {
        // The branch comes from the inherited isSpecialKeyWord.
        if (isSpecialKeyWord(keyWord)) {
            return Flowable.create(new FlowableOnSubscribe<List<ContactsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<ContactsBean>> emitter) {
                    // Each subscription creates a new empty list, so onResult receives size 0.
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
