/*
 * Sends a POST through ApiService, chooses the body from the builder state and maps the response
 * to the caller's type through RequestTransformerUtils.transformerDown. A raw RequestBody takes
 * precedence over parameters. Otherwise parameters go as a JSON body by default, or as a map when
 * JSON is turned off. The listener overload subscribes as GetRequest does, either unbound with
 * UnbindResponseObserver or tied to the owner's ON_DESTROY with ResponseObserver and its loading
 * view.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest {

    //MediaType  一般请求数据都为json类型的
    private final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public PostRequest(@NonNull Context context, @NonNull ApiService apiService) {
        super(context, apiService);
    }

    @Override
    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }

        if (!mCancelBindLife && (owner == null)) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }

        if ((mParams.size() == 0) && (mRequestBody == null)) {
            return mApiService.post(mUrl).compose(RequestTransformerUtils.transformerDown(type));
        } else if (mRequestBody != null) {
            return mApiService.post(mUrl, mRequestBody)
                    .compose(RequestTransformerUtils.transformerDown(type));
        } else {
            // Params are never empty here, so only the JSON flag decides. For example, {id=1} with
            // the default flag becomes a JSON body serialized by GsonUtils, while
            // setParamsTypeJson(false) sends the map.
            if (mRequestParamsFormatJson && (mParams.size() > 0)) {
                String json = GsonUtils.toJson(mParams);
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
                return mApiService.post(mUrl, body)
                        .compose(RequestTransformerUtils.transformerDown(type));
            } else {
                return mApiService.post(mUrl, mParams)
                        .compose(RequestTransformerUtils.transformerDown(type));
            }
        }
    }

    @Override
    public <T> void request(HttpResponseListener<T> httpListener) {
        Type type = GenericTypeUtils.getFirstGenericType(httpListener);
        Observable<T> observable = request(type);
        // On the unbound path request(Type) did not require an owner, and no loading view is
        // shown.
        if (mCancelBindLife) {
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .subscribe(new UnbindResponseObserver(httpListener));
        } else {
            // On the bound path the subscription is disposed at the owner's ON_DESTROY. Errors
            // reach ResponseObserver, which dismisses the loading view and forwards them.
            AutoDisposeConverter<T> objectAutoDisposeConverter = autoDisposable(owner);
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    })
                    .as(objectAutoDisposeConverter)
                    .subscribe(new ResponseObserver(owner, mShowDefaultLoading, mLoadingView, mCancelable, httpListener));
        }
    }
}
