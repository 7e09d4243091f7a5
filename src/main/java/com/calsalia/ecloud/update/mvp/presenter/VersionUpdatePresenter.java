/*
 * Presenter that runs the server version query. The request is sent on an I/O thread and its
 * response is delivered on the Android main thread to two consumers: one reads the response data
 * and the other prints errors.
 */
package com.calsalia.ecloud.update.mvp.presenter;

import android.annotation.SuppressLint;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.ecloud.update.data.bean.VersionInfoBean;
import com.calsalia.ecloud.update.mvp.model.VersionUpdateModel;
import com.calsalia.ecloud.update.mvp.ui.VersionUpdateActivity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

class VersionUpdatePresenter extends BasePresenter<VersionUpdateModel, VersionUpdateActivity> {

    /**
     * Holds the simple class name, "VersionUpdatePresenter".
     */
    private String TAG = VersionUpdatePresenter.class.getSimpleName();

    public VersionUpdatePresenter(VersionUpdateModel model, VersionUpdateActivity activity) {
        super(model, activity);
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept, so the
     * request cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void getServerVersionInfo(String token) {
        // subscribeOn moves the network call onto the I/O scheduler, and observeOn moves both
        // consumers onto the main thread.
        mModel.getServerVersionInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponseBody<VersionInfoBean>>() {
                    @Override
                    public void accept(HttpResponseBody<VersionInfoBean> responseBody) {
                        VersionInfoBean versionInfoBean = responseBody.getData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Failures are printed to the stack trace and nothing else happens.
                        throwable.printStackTrace();
                    }
                });
    }
}
