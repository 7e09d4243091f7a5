package com.calsalia.basiclib.base.mvp;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * View side of the MVP contracts. RepositoryManager shows the loading view around a request and
 * binds the request to the lifecycle the view returns.
 */
public interface IView {
    void showLoading();

    void hideLoading();

    void showError();

    LifecycleTransformer bindLifecycle();
}
