/*
 * Sends a GET through ApiService and maps the response to the caller's type. request(Type) checks
 * the url and owner, picks either the parameter-free call or the parameter-map call, and composes
 * RequestTransformerUtils.transformerDown(type). The listener overload reads that type from the
 * listener and subscribes. It subscribes directly with UnbindResponseObserver, or ties the
 * subscription to the owner's ON_DESTROY and uses ResponseObserver.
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
import com.calsalia.app.maia.network.util.RequestTransformerUtils;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

public class GetRequest extends BaseRequest {

    public GetRequest(@NonNull Context context, @NonNull ApiService apiService) {
        super(context, apiService);
    }

    public <T> Observable<T> request(Type type) throws IllegalArgumentException {
        if (mUrl == null){
            throw new IllegalArgumentException("未设置url");
        }
        if (!mCancelBindLife && (owner == null)){
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        // An empty map selects the parameter-free call, for example when neither setRequestParams
        // nor addRequestParam was called.
        if (mParams.size() == 0) {
            return mApiService.get(mUrl).compose(RequestTransformerUtils.transformerDown(type));
        } else {
            return mApiService.get(mUrl, mParams).compose(RequestTransformerUtils.transformerDown(type));
        }
    }

    @Override
    public <T> void request(HttpResponseListener<T> httpListener) {
        // The type used for parsing is taken from the listener through GenericTypeUtils.
        Type type = GenericTypeUtils.getFirstGenericType(httpListener);
        // Validation errors from request(Type) are thrown here at once, before any observer is
        // created.
        Observable<T> observable = request(type);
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
            // Disposes at ON_DESTROY, so the listener gets no callbacks after the owner is
            // destroyed.
            AutoDisposeConverter<T> objectAutoDisposeConverter = autoDisposable(owner);
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage(), throwable);
                        }
                    })
                    .as(objectAutoDisposeConverter)
                    .subscribe(new ResponseObserver(owner, mShowDefaultLoading, mLoadingView, mCancelable, httpListener));
        }
    }
}
