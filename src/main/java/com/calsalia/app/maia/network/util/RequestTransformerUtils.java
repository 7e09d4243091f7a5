/*
 * Builds RxJava transformers that bundle the scheduler, mapping and retry steps of a request
 * chain. The first turns a response body into a typed entity and hands it to subscribers on the
 * Android main thread. The other two wrap a response or request body with a progress listener for
 * download or upload, and keep the whole chain on the IO scheduler. Each chain ends with retryWhen
 * using MapRetryFunction, placed after map. So an error from the map step resubscribes the
 * upstream under that function's rules, just like an error from the request itself.
 */
package com.calsalia.app.maia.network.util;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.func.MapDownFunction;
import com.calsalia.app.maia.network.biz.func.MapNormalFunction;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.func.MapUpFunction;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class RequestTransformerUtils {
    /**
     * 将ResponseBody转换成entity类型
     */
    public static <T> ObservableTransformer<ResponseBody, T> transformerDown(final Type type){
        return new ObservableTransformer<ResponseBody,T>(){
           @Override
           public ObservableSource<T> apply(Observable<ResponseBody> upstream) {
               // subscribeOn moves the upstream subscription, and with it the request, onto the IO
               // pool. Because observeOn comes before map, the MapNormalFunction conversion also
               // runs on the main thread, and its result reaches subscribers there.
               return upstream
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .map(new MapNormalFunction<T>(type))
                       .retryWhen(new MapRetryFunction());
           }
       };

    }

    /**
     * 将ResponseBody转换成progressresponsebody类型--下载
     */
    public static ObservableTransformer<ResponseBody, ProgressResponseBody> transformerDown(
            final Context ctx, final HttpProgressListener httpProgressListener){
        return new ObservableTransformer<ResponseBody,ProgressResponseBody>(){
            @Override
            public ObservableSource<ProgressResponseBody> apply(Observable<ResponseBody> upstream) {
                // Unlike the entity transformer, observation stays on the IO pool. MapDownFunction
                // therefore runs and emits on a background thread, and subscribers must switch
                // threads themselves before touching views.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(new MapDownFunction(ctx, httpProgressListener))
                        .retryWhen(new MapRetryFunction());
            }
        };

    }

    /**
     * 将requestBody转换成progressrequestbody类型--上传
     */
    public static ObservableTransformer<RequestBody, ProgressRequestBody> transformerUp(
            final Context ctx, final HttpProgressListener httpProgressListener){
        return new ObservableTransformer<RequestBody,ProgressRequestBody>(){
            @Override
            public ObservableSource<ProgressRequestBody> apply(Observable<RequestBody> upstream) {
                // This uses the same scheduling as the download transformer. MapUpFunction wraps
                // the request body on the IO pool with the context and listener captured from this
                // call.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(new MapUpFunction(ctx, httpProgressListener))
                        .retryWhen(new MapRetryFunction());
            }
        };

    }

}
