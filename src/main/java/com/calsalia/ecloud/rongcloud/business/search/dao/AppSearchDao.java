/*
 * Runs the APP search for SearchDao. doQuery saves the given subscriber, builds a Flowable through
 * query and subscribes to it; abort then cancels through the saved subscriber. The Flowable body
 * runs on an RxJava io thread, and results reach the subscriber on the Android main thread. Until
 * doQuery has been called, abort does nothing.
 */
package com.calsalia.ecloud.rongcloud.business.search.dao;

import com.calsalia.ecloud.rongcloud.business.search.SearchResultSubscriber;
import com.calsalia.ecloud.rongcloud.business.search.bean.AppBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: AppSearchDao
 * 描述: 应用搜索 DAO.
 * 提供針對 "APP 应用" 的搜索动作实现
 **/

class AppSearchDao extends SearchDao<List<AppBean>> {

    /**
     * 保存当前的订阅者, 以便 abort() 时取消订阅.
     */
    private SearchResultSubscriber<List<AppBean>> mSearchResultSubscriber;

    @Override
    void doQuery(String keyWord, SearchResultSubscriber<List<AppBean>> mSearchResultSubscriber) {
        // Kept so that abort can cancel it; a second doQuery replaces it, so abort reaches only
        // the latest search.
        this.mSearchResultSubscriber = mSearchResultSubscriber;
        // subscribeOn moves the emitter body onto the io scheduler wherever it sits in the chain,
        // while observeOn delivers each list on the main thread.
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
     * 执行 "APP 应用" 搜索, 目前两种情况都只发送一个空结果.
     *
     * @param keyWord 搜索关键字
     * @return APP 应用搜索结果的 Flowable
     */
    private Flowable<List<AppBean>> query(String keyWord) {
        // The branch is chosen by the inherited isSpecialKeyWord check.
        if (isSpecialKeyWord(keyWord)) {
            return Flowable.create(new FlowableOnSubscribe<List<AppBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<AppBean>> emitter) {
                    // A new empty list is made per subscription, so onResult sees size 0.
                    emitter.onNext(new ArrayList<AppBean>());
                }
            }, BackpressureStrategy.BUFFER);
        } else {
            return Flowable.create(new FlowableOnSubscribe<List<AppBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<AppBean>> emitter) {
                    emitter.onNext(new ArrayList<AppBean>());
                }
            }, BackpressureStrategy.BUFFER);
        }
    }
}
