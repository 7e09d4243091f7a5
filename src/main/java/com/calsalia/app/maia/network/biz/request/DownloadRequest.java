/*
 * Downloads a URL into a given file and reports the result through an HttpResponseListener.
 * request(Type) checks the url and owner, calls ApiService.download and composes
 * RequestTransformerUtils.transformerDown with the progress listener. The listener overload then
 * writes the response stream to saveFile, moves delivery to the main thread and subscribes. With
 * lifecycle binding cancelled it uses UnbindResponseObserver; otherwise AutoDispose ties the
 * subscription to the owner's ON_DESTROY and ResponseObserver handles the loading view. The
 * listener receives the File, not the body.
 */
package com.calsalia.app.maia.network.biz.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.calsalia.app.maia.network.biz.observer.ResponseObserver;
import com.calsalia.app.maia.network.biz.observer.UnbindResponseObserver;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;
import com.calsalia.app.maia.network.util.GenericTypeUtils;
import com.calsalia.app.maia.network.util.RequestTransformerUtils;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.Type;

public class DownloadRequest extends BaseRequest {

    /**
     * Set once in the constructor and passed to the download transformer.
     */
    private HttpProgressListener progressListener;
    private File saveFile;

    public DownloadRequest(@NonNull Context context, @NonNull ApiService apiService, File file,
                           @NonNull HttpProgressListener progressListener) {
        super(context, apiService);
        this.progressListener = progressListener;
        this.saveFile = file;
    }

    /**
     * The Type argument plays no part here; the result is the progress-wrapped body.
     */
    @Override
    public Observable<ProgressResponseBody> request(Type type) throws IllegalArgumentException {
        if (mUrl == null) {
            throw new IllegalArgumentException("未设置url");
        }
        // An owner is needed only for the lifecycle-bound path.
        if (!mCancelBindLife && (owner == null)) {
            throw new IllegalArgumentException("未绑定LifecycleOwner");
        }
        return mApiService.download(mUrl)
                .compose(RequestTransformerUtils.transformerDown(ctx, progressListener));

    }

    @Override
    public <T> void request(HttpResponseListener<T> httpListener) {
        Type type = GenericTypeUtils.getFirstGenericType(httpListener);
        Observable<ProgressResponseBody> observable = request(type);
        if (mCancelBindLife) {
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The bound path logs the whole throwable, while this one logs only
                            // the message. Logging does not consume the error, so it still reaches
                            // the observer.
                            LogUtils.e(throwable.getMessage());
                        }
                    })
                    .map(new Function<ProgressResponseBody, File>() {
                        @Override
                        public File apply(ProgressResponseBody progressResponseBody)
                                throws Exception {
                            // The write runs before observeOn, so it happens off the main thread
                            // and only the listener callbacks move to it; map then passes saveFile
                            // on as the value.
                            FileUtils.writeFile(saveFile, progressResponseBody.byteStream());
                            return saveFile;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UnbindResponseObserver(httpListener));
        } else {
            // The converter is typed to File because it is applied after the map step.
            // ResponseObserver builds its loading view from BaseRequest's options before the
            // subscription starts.
            AutoDisposeConverter<File> fileAutoDisposeConverter = autoDisposable(owner);
            observable
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable.getMessage(), throwable);
                        }
                    })
                    .map(new Function<ProgressResponseBody, File>() {
                        @Override
                        public File apply(ProgressResponseBody progressResponseBody)
                                throws Exception {
                            FileUtils.writeFile(saveFile, progressResponseBody.byteStream());
                            return saveFile;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(fileAutoDisposeConverter)
                    .subscribe(
                            new ResponseObserver(owner, mShowDefaultLoading, mLoadingView, mCancelable,
                                    httpListener));
        }
    }

}
