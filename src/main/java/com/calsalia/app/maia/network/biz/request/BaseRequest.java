/*
 * Holds the builder state that every request type shares: the URL, the lifecycle owner, form or
 * JSON parameters, a raw RequestBody, multipart parts and the loading-view options. Each setter
 * stores its value and returns this so that calls chain, and subclasses read the fields when
 * request(Type) builds the ApiService call. setRequestParams and setRequestBody reject some mixes
 * of parameters, multipart parts and a raw body. autoDisposable lets subclasses tie a subscription
 * to the owner's ON_DESTROY.
 */
package com.calsalia.app.maia.network.biz.request;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.network.biz.core.ApiService;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BaseRequest implements IRequest {

    protected ApiService mApiService;
    protected Context ctx;

    /**
     * Must be set through bindLifecycle unless lifecycle binding is cancelled; otherwise
     * subclasses throw from request(Type) while it is null.
     */
    protected LifecycleOwner owner;
    protected String mUrl;
    /**
     * setRequestParams and addRequestParam both write into this map, so a key set later overwrites
     * an earlier one.
     */
    protected Map<String, Object> mParams = new HashMap<>();
    protected RequestBody mRequestBody;
    protected List<MultipartBody.Part> mMultipartBodyParts = new ArrayList<>();

    /**
     * 是否显示进度框
     */
    protected boolean mShowDefaultLoading = true;
    /**
     * 是否可取消进度框
     */
    protected boolean mCancelable = true;
    /**
     * 自定义进度框
     */
    protected View mLoadingView = null;
    /**
     * 请求的参数类型是否json
     */
    protected boolean mRequestParamsFormatJson = true;

    /**
     * When true, subclasses skip the owner check and subscribe without AutoDispose or a loading
     * view.
     */
    protected boolean mCancelBindLife = false;

    public BaseRequest(Context context, @NonNull ApiService apiService) {
        ctx = context;
        mApiService = apiService;
    }

    @Override
    public IRequest bindLifecycle(@NonNull LifecycleOwner owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public IRequest setUrl(@NonNull String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * 取消和生命周期绑定
     * @param canceled
     * @return
     */
    public IRequest setCancelBindLife(boolean canceled) {
        mCancelBindLife = canceled;
        return this;
    }

    @Override
    public IRequest setRequestParams(@NonNull Map<String, Object> params) {
        // This guard applies here only; addRequestParam writes to the map without it.
        if (mRequestBody != null) {
            throw new IllegalArgumentException("已通过RequestBody方式设置了请求参数");
        }
        mParams.putAll(params);
        return this;
    }

    /**
     * 请求参数是否为json,默认是true
     * @param jsonType
     */
    public IRequest setParamsTypeJson(boolean jsonType) {
        mRequestParamsFormatJson = jsonType;
        return this;
    }

    public IRequest addRequestParam(@NonNull String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 设置请求消息体
     *
     * @param body
     * @return
     */
    public IRequest setRequestBody(@NonNull RequestBody body) {
        // A body is refused when params exist without multipart parts. For example, one param and
        // zero parts throws here, while one param and one part passes this check and then throws
        // at the next.
        if (mParams.size() > 0 && mMultipartBodyParts.size() == 0) {
            throw new IllegalArgumentException("已通过form表单方式设置了请求参数");
        }

        if (mMultipartBodyParts.size() > 0) {
            throw new IllegalArgumentException("已通过MultipartBody方式添加了上传的文件，不能同时使用RequestBody方式添加上传文件");
        }

        mRequestBody = body;
        return this;
    }

    public IRequest setFormDataParts(@NonNull Map<String, File> files) {
        // Each file becomes a part named by its map key, with the file's name as the filename and
        // multipart/form-data as its media type; an empty map adds nothing.
        if (!files.isEmpty()) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                mMultipartBodyParts.add(
                        MultipartBody.Part.createFormData(entry.getKey(), entry.getValue().getName(),
                                RequestBody.create(MediaType.parse("multipart/form-data"),
                                        entry.getValue())));
            }
        }

        return this;
    }

    public IRequest addFormDataPart(@NonNull MultipartBody.Part part) {
        mMultipartBodyParts.add(part);
        return this;
    }

    public IRequest addFormDataPart(@NonNull String key, @NonNull String filename,
                                    @NonNull RequestBody body) {
        mMultipartBodyParts.add(MultipartBody.Part.createFormData(key, filename, body));
        return this;
    }

    public IRequest addFormDataPart(@NonNull String key, @NonNull File file) {
        mMultipartBodyParts.add(
                MultipartBody.Part.createFormData(key, file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"),
                                file)));

        return this;
    }

    public IRequest addFormDataPart(@NonNull Map<String, File> files) {
        // Returns unchanged for a null or empty map; otherwise each entry goes through the
        // single-file overload.
        if ((files == null) || files.isEmpty()) {
            return this;
        }
        for (String key : files.keySet()) {
            addFormDataPart(key, files.get(key));
        }
        return this;
    }

    public IRequest showLoadingView(boolean show) {
        mShowDefaultLoading = show;
        return this;
    }

    public IRequest setCancelable(boolean cancel) {
        mCancelable = cancel;
        return this;
    }

    public IRequest setLoadingView(View loadingView) {
        mLoadingView = loadingView;
        return this;
    }

    protected <T> AutoDisposeConverter<T> autoDisposable(LifecycleOwner owner) {
        // The returned converter disposes the subscription when the owner reaches ON_DESTROY, and
        // the bound path of each subclass uses it.
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider
                        .from(owner, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Implementations check the url and the owner and then build the ApiService call; nothing is
     * subscribed here.
     */
    public abstract <T> Observable<T> request(Type type) throws IllegalArgumentException;

    /**
     * Implementations derive the type from the listener and subscribe, choosing the observer by
     * mCancelBindLife.
     */
    public abstract <T> void request(HttpResponseListener<T> httpListener);
}
