/*
 * Implements HttpService by turning each get, post, upload and download call into an IRequest
 * built by HttpManager, copying options from HttpOpt onto it and then calling request with the
 * caller's listener. Each verb has an owner-taking form, which binds the request to the
 * LifecycleOwner unless opts.cancelbindLife is set, and an owner-less form that never binds. The
 * short overloads fill opts with HttpOpt.create() or HttpOpt.createUnbind() respectively, and a
 * null opts is replaced by the same default. Single-file uploads are wrapped in a one-entry map,
 * and file parts are attached only when that map is non-empty.
 */
package com.calsalia.app.maia.network.biz.service;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.app.maia.network.biz.request.IRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ARouter registers this implementation under this path so callers can look the service up by it.
 */
@Route(path = "/maia_http/service/http")
public class HttpServiceImpl implements HttpService {
    @Override
    public void init(Context context) {
        // Only logs; nothing is set up here, so the request methods do not depend on init having
        // been called.
        LogUtils.d("init");
    }

    @Override
    public <T> void get(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<T> callback) {
        get(owner, url, params, callback, HttpOpt.create());
    }

    @Override
    public <T> void get(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<T> callback, HttpOpt opts) {
        // Replacing null with the bound default keeps the field reads below from throwing
        // NullPointerException.
        if (null == opts) opts = HttpOpt.create();
        IRequest iRequest = HttpManager.get()
                .setUrl(url)
                .setRequestParams(params)
                .setCancelBindLife(false)
                .showLoadingView(opts.showLoading)
                .setCancelBindLife(opts.cancelbindLife)
                .setCancelable(opts.loadingCancelable);
        // Binding happens after all setters and only when lifecycle cancellation is off; when it
        // is on, owner is ignored and may be null.
        if (!opts.cancelbindLife) {
            iRequest.bindLifecycle(owner);
        }
        // A custom loading view is set only when one is given, which leaves the request's own
        // default in place otherwise.
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> callback) {
        get(url, params, callback, HttpOpt.createUnbind());
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, HttpResponseListener<T> callback, HttpOpt opts) {
        // The owner-less default comes from createUnbind, in line with bindLifecycle never being
        // called in this form.
        if (null == opts) opts = HttpOpt.createUnbind();
        IRequest iRequest = HttpManager.get()
                .setUrl(url)
                .setRequestParams(params)
                .setCancelBindLife(opts.cancelbindLife)
                .showLoadingView(opts.showLoading)
                .setCancelable(opts.loadingCancelable);
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

    @Override
    public <T> void post(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<T> callback) {
        post(owner, url, params, callback, HttpOpt.create());
    }

    @Override
    public <T> void post(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<T> callback, HttpOpt opts) {
        if (null == opts) opts = HttpOpt.create();
        // Post also forwards opts.isJsonParams to setParamsTypeJson, which the get builders never
        // call.
        IRequest iRequest = HttpManager.post()
                .setUrl(url)
                .setRequestParams(params)
                .setParamsTypeJson(opts.isJsonParams)
                .showLoadingView(opts.showLoading)
                .setCancelBindLife(opts.cancelbindLife)
                .setCancelable(opts.loadingCancelable);
        if (!opts.cancelbindLife) {
            iRequest.bindLifecycle(owner);
        }
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        // request is called last, after binding and loading-view setup, so every option is in
        // place before it runs.
        iRequest.request(callback);
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> callback) {
        post(url, params, callback, HttpOpt.createUnbind());
    }

    @Override
    public <T> void post(String url, Map<String, Object> params, HttpResponseListener<T> callback, HttpOpt opts) {
        if (null == opts) opts = HttpOpt.createUnbind();
        IRequest iRequest = HttpManager.post()
                .setUrl(url)
                .setRequestParams(params)
                .setParamsTypeJson(opts.isJsonParams)
                .showLoadingView(opts.showLoading)
                .setCancelBindLife(opts.cancelbindLife)
                .setCancelable(opts.loadingCancelable);
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

    @Override
    public <T> void upload(LifecycleOwner owner, String url, String fileKey, File file, HttpResponseListener<T> callback) {
        // An immutable empty map means no text form fields, and the single file goes into a
        // HashMap sized for one entry under fileKey.
        Map<String,Object> params = Collections.emptyMap();
        Map<String, File> files = new HashMap<>(1);
        files.put(fileKey, file);
        upload(owner, url,params, files, callback, HttpOpt.create());
    }

    @Override
    public <T> void upload(LifecycleOwner owner, String url, Map<String, File> params, HttpResponseListener<T> callback) {
        // Delegates with an empty text-parameter map and the bound defaults.
        upload(owner, url,Collections.emptyMap(), params, callback, HttpOpt.create());
    }

    @Override
    public <T> void upload(LifecycleOwner owner, String url, Map<String,Object> requestParams, Map<String, File> fileParams, HttpResponseListener<T> callback, HttpOpt opts) {
        if (null == opts) opts = HttpOpt.create();
        // In UploadRequest.request(Type), requestParams become text form fields; when there are
        // none, it switches to the file-only ApiService.upload overload.
        final IRequest iRequest = HttpManager.<T>upload(callback)
                .setUrl(url)
                .setRequestParams(requestParams)
                .setCancelBindLife(opts.cancelbindLife)
                .showLoadingView(opts.showLoading)
                .setCancelable(opts.loadingCancelable);

        // A null or empty file map skips addFormDataPart entirely.
        if (null != fileParams && !fileParams.isEmpty())
            iRequest.addFormDataPart(fileParams);
        if (!opts.cancelbindLife) {
            iRequest.bindLifecycle(owner);
        }
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

    @Override
    public <T> void upload(String url, String fileKey, File file, HttpResponseListener<T> callback) {
        Map<String, Object> emptyParams = Collections.emptyMap();
        Map<String, File> params = new HashMap<>(1);
        params.put(fileKey, file);
        upload(url,emptyParams,params, callback, HttpOpt.createUnbind());
    }

    @Override
    public <T> void upload(String url, Map<String, File> params, HttpResponseListener<T> callback) {
        upload(url,Collections.emptyMap(),params, callback, HttpOpt.createUnbind());
    }

    @Override
    public <T> void upload(String url,Map<String,Object> requestParams, Map<String, File> params, HttpResponseListener<T> callback, HttpOpt opts) {
        // No owner is bound here, so if opts turns cancelbindLife off, UploadRequest.request(Type)
        // throws IllegalArgumentException for the missing LifecycleOwner.
        if (null == opts) opts = HttpOpt.createUnbind();
        final IRequest iRequest = HttpManager.<T>upload(callback)
                .setUrl(url)
                .setRequestParams(requestParams)
                .setCancelBindLife(opts.cancelbindLife)
                .showLoadingView(opts.showLoading)
                .setCancelable(opts.loadingCancelable);

        if (null != params && !params.isEmpty())
            iRequest.addFormDataPart(params);

        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

    @Override
    public void download(LifecycleOwner owner, String url, File saveToFile, HttpResponseListener<File> callback) {
        // Uses the bound defaults from HttpOpt.create().
        download(owner, url, saveToFile, callback, HttpOpt.create());
    }

    @Override
    public void download(LifecycleOwner owner, String url, File saveToFile, HttpResponseListener<File> callback, HttpOpt opts) {
        if (null == opts) opts = HttpOpt.create();
        // The target file and listener go to HttpManager.download, and the request then receives
        // the same listener, typed to File.
        final IRequest iRequest = HttpManager.download(saveToFile, callback)
                .setUrl(url)
                .setCancelBindLife(opts.cancelbindLife)
                .showLoadingView(opts.showLoading)
                .setCancelable(opts.loadingCancelable);
        if (!opts.cancelbindLife) {
            iRequest.bindLifecycle(owner);
        }
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

    @Override
    public void download(String url, File saveToFile, HttpResponseListener<File> callback) {
        download(url, saveToFile, callback, HttpOpt.createUnbind());
    }

    @Override
    public void download(String url, File saveToFile, HttpResponseListener<File> callback, HttpOpt opts) {
        if (null == opts) opts = HttpOpt.createUnbind();
        // Only cancelbindLife, loadingCancelable and any custom loading view are copied from opts
        // in this form.
        final IRequest iRequest = HttpManager.download(saveToFile, callback)
                .setUrl(url)
                .setCancelBindLife(opts.cancelbindLife)
                .setCancelable(opts.loadingCancelable);
        if (null != opts.loadingView)
            iRequest.setLoadingView(opts.loadingView);
        iRequest.request(callback);
    }

}
