package com.calsalia.ecloud.rongcloud.business.search;

import com.calsalia.basiclib.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 类名: SearchResultObserver
 * 描述: 搜索结果观察者.
 * 本类实现了使用 RxJava 的观察者, 使用观察者模式, 使对搜索结果的观察变得简洁, 更聚焦于对搜索结果处理, 而不用关注对当前搜索任务的处理.
 **/

public abstract class SearchResultObserver<T> implements Observer<T> {

    /**
     * 用于 Log 打印的日志 TAG
     */
    private static final String TAG = "SearchSubscriber";

    /**
     * {@link Observer#onSubscribe(Disposable)} 时取得的, 用于管理对搜索结果的订阅
     */
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable disposable) {
        // A disposable that arrives already disposed is not kept, so a later abort() finds null
        // and does nothing.
        if (!disposable.isDisposed()) {
            LogUtil.d(TAG, "开始搜索...");
            this.disposable = disposable;
        }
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
        // Completion reaches no subclass hook, so subclasses only learn of results and errors.
        LogUtil.d(TAG, "搜索完成...");
    }

    /**
     * 如果特有需求, 比如控制搜索任务中断, 即想要取消对结果集的订阅, 可以调用此方法.<br>
     * 对订阅正常情况下不需要手动销毁, 在执行完 onNext() 或者 onError() 即为执行完了订阅的整个周期.<br>
     * 所以, 此方法仅仅只是提供了一种不执行 onNext() 或者 onError() 而取消订阅的方式.<br>
     */
    public void abort() {
        // abort() before onSubscribe, or after an already-disposed handoff, finds null and does
        // nothing; a second dispose is also skipped.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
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
