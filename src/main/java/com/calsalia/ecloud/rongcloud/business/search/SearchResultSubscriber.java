package com.calsalia.ecloud.rongcloud.business.search;

import com.calsalia.basiclib.utils.LogUtil;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 类名: SearchResultSubscriber
 * 描述: 搜索结果订阅者
 **/

public abstract class SearchResultSubscriber<T> implements Subscriber<T> {

    /**
     * 用于 Log 打印的日志 TAG
     */
    private static final String TAG = "SearchSubscriber";

    /**
     * {@link Subscriber#onSubscribe(Subscription)} 时取得的, 用于管理对搜索结果的订阅
     */
    private Subscription subscription;

    @Override
    public void onSubscribe(Subscription subscription) {
        // The subscription is kept so abort() can cancel it; abort() called before this point does
        // nothing.
        LogUtil.d(TAG, "开始搜索...");
        this.subscription = subscription;
        subscription.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T result) {
        LogUtil.d(TAG, "搜索到结果了...");
        onResult(result);
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(TAG, "搜索出错了...");
        onResultError(e);
    }

    @Override
    public void onComplete() {
        // Completion reaches no subclass hook, so only results and errors are forwarded.
        LogUtil.d(TAG, "搜索完成...");
    }

    /**
     * 如果特有需求, 比如控制搜索任务中断, 即想要取消对结果集的订阅, 可以调用此方法.<br>
     * 对订阅正常情况下不需要手动销毁, 在执行完 onNext() 或者 onError() 即为执行完了订阅的整个周期.<br>
     * 所以, 此方法仅仅只是提供了一种不执行 onNext() 或者 onError() 而取消订阅的方式.<br>
     */
    public void abort() {
        if (subscription != null) {
            // Unlike the observer variant, a repeat cancel is not guarded against; this relies on
            // cancel being idempotent under Reactive Streams.
            subscription.cancel();
        }
    }

    /**
     * 回调搜索到结果, 也就是执行了上游的 onNext() 操作.
     */
    abstract void onResult(T result);

    /**
     * 回调搜索出错, 也就是执行了上游的 onError() 操作.
     */
    abstract void onResultError(Throwable throwable);
}
