/*
 * Declares the chainable builder for an HTTP call. Each setter returns the request, and one of the
 * two request methods then runs it, either by returning the Observable for a given type or by
 * subscribing with a listener.
 */
package com.calsalia.app.maia.network.biz.request;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;
import android.view.View;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface IRequest {

    /**
     * Implementations throw on request when no owner is bound and lifecycle binding is not
     * cancelled.
     */
    IRequest bindLifecycle(@NonNull LifecycleOwner owner);

    IRequest setUrl(@NonNull String url);

    IRequest setCancelBindLife(boolean canceled);

    IRequest setRequestParams(@NonNull Map<String, Object> params);

    IRequest setParamsTypeJson(boolean jsonType);

    IRequest addRequestParam(@NonNull String key, Object value);

    /**
     * Implementations reject a raw body when form parameters are set without multipart parts, and
     * whenever multipart parts exist.
     */
    IRequest setRequestBody(@NonNull RequestBody body);

    IRequest setFormDataParts(@NonNull Map<String, File> files);

    IRequest addFormDataPart(@NonNull MultipartBody.Part part);

    IRequest addFormDataPart(@NonNull String key, @NonNull String filename, @NonNull RequestBody body);

    IRequest addFormDataPart(@NonNull String key, @NonNull File file);

    IRequest addFormDataPart(@NonNull Map<String, File> files);

    IRequest showLoadingView(boolean show);

    IRequest setCancelable(boolean cancel);

    IRequest setLoadingView(View loadingView);

    <T> Observable<T> request(Type type) throws IllegalArgumentException;

    <T> void request(HttpResponseListener<T> listener);
}
