package com.calsalia.basiclib.base.mvp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the model and the view. Subscriptions a presenter adds to mCompositeDisposable end in
 * onDestroy, which the activity calls from its own onDestroy; model and view are dropped then, so
 * late results must check mView for null.
 */
public class BasePresenter<M extends IModel, V extends IView> {
    protected M mModel;
    protected V mView;
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public BasePresenter(M model, V rootView) {
        this.mModel = model;
        this.mView = rootView;
    }

    public void onDestroy() {
        mCompositeDisposable.clear();
        mModel = null;
        mView = null;
    }
}
