/*
 * Runs a multipart upload. Each text parameter in mParams is wrapped as a form-data RequestBody
 * and sent with mMultipartBodyParts through ApiService.upload, and the stream is passed through
 * RequestTransformerUtils.transformerDown with the progress listener. The listener-based request
 * method takes the response type from the listener, calls request(Type), moves to the main thread
 * and subscribes either an UnbindResponseObserver or a lifecycle-bound ResponseObserver. mUrl must
 * be set before request is called, and an owner must be bound unless lifecycle binding is
 * cancelled.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * upload请求
 */
public class UploadRequest extends BaseRequest {
    /**
     * Receives transfer progress; it is handed to transformerDown on every request.
     */
    private HttpProgressListener progressListener;
    /**
     * Text form fields keyed by part name, filled from mParams inside request(Type).
     */
    private Map<String, RequestBody> mUploadRequest = new HashMap<>();

    public UploadRequest(@NonNull Context context, @NonNull ApiService apiService, @NonNull HttpProgressListener progressListener) {
        super(context, apiService);
        this.progressListener = progressListener;
    }

    @Override
    public Observable<ProgressResponseBody> request(Type type) throws IllegalArgumentException {
        // Both checks run before any network call, so a misconfigured request fails at once with
        // IllegalArgumentException instead of through the Observable.
        if (mUrl == null)
            throw new IllegalArgumentException("未设置url");

        if (!mCancelBindLife && owner == null)
            throw new IllegalArgumentException("未绑定LifecycleOwner");

        Observable<ProgressResponseBody> observable;
        // With parameters, each value is turned into text with String.valueOf, so 5 becomes "5",
        // and is sent as a form field alongside the file parts. Without parameters, the file-only
        // upload overload is used.
        if (mParams.size() > 0) {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data; charset=utf-8"), String.valueOf(entry.getValue()));
                mUploadRequest.put(entry.getKey(), requestBody);
            }
            observable = mApiService.upload(mUrl, mUploadRequest, mMultipartBodyParts).compose(RequestTransformerUtils.transformerDown(ctx, progressListener));
        } else if (mParams.size() == 0) {
            observable = mApiService.upload(mUrl, mMultipartBodyParts).compose(RequestTransformerUtils.transformerDown(ctx, progressListener));
        } else {
            throw new IllegalArgumentException("未设置上传参数");
        }
        return observable;
    }

    @Override
    public <T> void request(HttpResponseListener<T> httpResponseListener) {

        // The response type is read from the listener's first generic argument through
        // GenericTypeUtils.
        Type type = GenericTypeUtils.getFirstGenericType(httpResponseListener);
        if (mCancelBindLife) {
            request(type)
                    .doOnError(e -> {
                        LogUtils.e(e.getMessage());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnbindResponseObserver(httpResponseListener));
        } else {
            // autoDisposable(owner) ties the subscription to the owner's lifecycle, and
            // ResponseObserver receives the loading view and cancel settings.
            request(type)
                    .doOnError(e -> {
                        LogUtils.e(e.getMessage());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(autoDisposable(owner))
                    .subscribe(new ResponseObserver(owner, mShowDefaultLoading, mLoadingView, mCancelable, httpResponseListener));
        }
    }
}
