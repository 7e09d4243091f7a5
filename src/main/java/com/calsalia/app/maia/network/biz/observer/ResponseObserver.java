/*
 * Forwards an RxJava stream's events to an HttpResponseListener and can show a CommonLoadingView
 * while the request runs. The constructor builds the loading view only when loading is wanted and
 * the owner is an AppCompatActivity that is not finishing. onSubscribe shows the view, and onError
 * or onComplete dismiss it before telling the listener. Errors reach the listener only after
 * ExceptionEngine.handleException converts them. The four activity constructors delegate to the
 * LifecycleOwner one and fill in defaults for showLoading, loadingView and cancelable.
 */
package com.calsalia.app.maia.network.biz.observer;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;
import com.calsalia.app.maia.network.ui.CommonLoadingView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ResponseObserver<T> implements Observer<T> {

    /**
     * Every callback checks this listener for null before calling it.
     */
    private HttpResponseListener<T> mHttpListener;

    private boolean mShowLoading;
    private boolean mCancelable;
    @Nullable
    private View mLoadingView;

    /**
     * Stays null when the owner is not an AppCompatActivity, when loading is off or when the
     * activity is finishing; show and dismiss then do nothing.
     */
    private CommonLoadingView mCommonLoadingView;

    public ResponseObserver(@NonNull AppCompatActivity activity, boolean showLoading,
                            @NonNull HttpResponseListener<T> httpListener) {
        // Defaults to no custom loading view and a cancelable dialog.
        this (activity, showLoading, null, true, httpListener);
    }

    public ResponseObserver(@NonNull AppCompatActivity activity, boolean showLoading,
                            boolean cancelable,
                            @NonNull HttpResponseListener<T> httpListener) {
        this (activity, showLoading, null, cancelable, httpListener);
    }

    public ResponseObserver(@NonNull AppCompatActivity activity, @Nullable View loadingView,
                            @NonNull HttpResponseListener<T> httpListener) {
        // Passing a loading view implies that showLoading is true.
        this (activity, true, loadingView, true, httpListener);
    }

    public ResponseObserver(@NonNull AppCompatActivity activity, @Nullable View loadingView, boolean cancelable,
                            @NonNull HttpResponseListener<T> httpListener) {
        this (activity, true, loadingView, cancelable, httpListener);
    }

    public ResponseObserver(@NonNull LifecycleOwner owner, boolean showLoading,
                            @Nullable View loadingView, boolean cancelable,
                            @NonNull HttpResponseListener<T> httpListener) {

        mShowLoading = showLoading;
        mLoadingView = loadingView;
        mCancelable = cancelable;
        mHttpListener = httpListener;

        // Only an AppCompatActivity owner is used as the Context for the loading view, and any
        // other owner leaves the view unbuilt.
        if (owner instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) owner;
            if (mShowLoading && !activity.isFinishing()) {
                createLoadingView(activity);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (mHttpListener != null) {
            // The listener gets the Disposable before the loading view is shown.
            mHttpListener.onStart(disposable);
        }
        showLoadingView();
    }

    @Override
    public void onNext(T t) {
        if (mHttpListener != null) {
            mHttpListener.onSucceed(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Dismissing first means the loading view is gone before the listener sees the failure.
        dismissLoadingView();

        if (mHttpListener != null) {
            mHttpListener.onFailed(ExceptionEngine.handleException(e));
        }
    }

    @Override
    public void onComplete() {
        dismissLoadingView();
        if (mHttpListener != null) {
            mHttpListener.onComplete();
        }
    }

    private void createLoadingView(@NonNull Context context) {
        // Built at most once per observer, so the cancelable flag and custom view are fixed at
        // this point.
        if (mCommonLoadingView == null) {
            mCommonLoadingView = new CommonLoadingView.Builder()
                    .setCancelable(mCancelable)
                    .setView(mLoadingView)
                    .setContext(context)
                    .build();
        }
    }

    private void showLoadingView() {
        LogUtils.d(String.valueOf(mShowLoading));
        // The isShowing check keeps repeated calls from showing a view that is already visible.
        if ((mCommonLoadingView != null) && mShowLoading && !mCommonLoadingView
                .isShowing()) {
            mCommonLoadingView.show();
        }
    }

    private void dismissLoadingView() {
        LogUtils.d(String.valueOf(mShowLoading));
        if ((mCommonLoadingView != null) && mShowLoading && mCommonLoadingView
                .isShowing()) {
            mCommonLoadingView.dismiss();
        }
    }
}
