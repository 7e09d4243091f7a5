/*
 * Runs the chat record search for SearchDao. doQuery remembers the subscriber, turns the keyword
 * into a Flowable through query and subscribes to it, and abort cancels through that remembered
 * subscriber. Emission happens on an RxJava io thread and delivery happens on the Android main
 * thread. Calling abort before any doQuery is a no-op.
 */
package com.calsalia.ecloud.rongcloud.business.search.dao;

import com.calsalia.ecloud.rongcloud.business.search.SearchResultSubscriber;
import com.calsalia.ecloud.rongcloud.business.search.bean.ChatRecordBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: ChatRecordSearchDao
 * 描述: 用户聊天记录搜索 DAO.
 * 提供針對 "用户聊天记录" 的搜索动作实现
 **/

class ChatRecordSearchDao extends SearchDao<List<ChatRecordBean>> {

    /**
     * 保存当前的订阅者, 以便 abort() 时取消订阅.
     */
    private SearchResultSubscriber<List<ChatRecordBean>> mSearchResultSubscriber;

    @Override
    void doQuery(String keyWord, SearchResultSubscriber<List<ChatRecordBean>> mSearchResultSubscriber) {
        // Stored for abort; each doQuery overwrites it, so only the most recent search can be
        // cancelled.
        this.mSearchResultSubscriber = mSearchResultSubscriber;
        // Where subscribeOn sits in the chain does not matter: the emitter runs on io either way,
        // and observeOn switches each result to the main thread before onResult.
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
     * 执行 "用户聊天记录" 搜索, 目前两种情况都只发送一个空结果.
     *
     * @param keyWord 搜索关键字
     * @return 用户聊天记录搜索结果的 Flowable
     */
    private Flowable<List<ChatRecordBean>> query(String keyWord) {
        // Which branch runs depends on the inherited isSpecialKeyWord.
        if (isSpecialKeyWord(keyWord)) {
            return Flowable.create(new FlowableOnSubscribe<List<ChatRecordBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<ChatRecordBean>> emitter) {
                    // Every subscription builds its own empty list, so the subscriber receives one
                    // list of size 0.
                    emitter.onNext(new ArrayList<ChatRecordBean>());
                }
            }, BackpressureStrategy.BUFFER);
        } else {
            return Flowable.create(new FlowableOnSubscribe<List<ChatRecordBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<ChatRecordBean>> emitter) {
                    emitter.onNext(new ArrayList<ChatRecordBean>());
                }
            }, BackpressureStrategy.BUFFER);
        }
    }
}
