/*
 * Base for RxJava Flowable subscribers: onSubscribe asks for every item at once, and onError shows
 * a toast through ExceptionUtils before passing the error message to onFail, which subclasses may
 * override.
 */
package com.calsalia.basiclib.data.net;

import com.calsalia.basiclib.data.net.exception.ExceptionUtils;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscription;

/**
 * 观察者的基类  主要做  onSubscribe 中调用request  使得订阅生效～～～
 */
public abstract class BaseSubscriber<T> implements FlowableSubscriber<T> {


    /**
     * Requesting Long.MAX_VALUE sets unbounded demand; a Flowable emits nothing until request is
     * called.
     */
    @Override
    public void onSubscribe(Subscription s) {
        //主动调用request使得订阅正确生效，否则会拿不到数据
        s.request(Long.MAX_VALUE);
    }

    /**
     * 成功～～～
     */
    protected abstract void onSuccess(T result);

    @Override
    public void onNext(T t) {

    }

    /**
     * 错误～～～
     */
    @Override
    public void onError(Throwable t) {
        ExceptionUtils.handlerException(t);
        onFail(t.getMessage());
    }

    /**
     * 失败
     */
    public void onFail(String errorMsg) {
    }

    /**
     * 完成
     */
    private void onFinish() {
    }

    @Override
    public void onComplete() {
        onFinish();
    }

}
