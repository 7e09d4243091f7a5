/*
 * Process-wide repository singleton behind HttpClient, HttpService and RefreshTokenManager.
 * Construction runs init, which builds the Retrofit manager from a list holding the header
 * interceptor, and obtainRetrofitService creates every API from that manager. httpRequest is where
 * requests get their threads: upstream work on the io scheduler and results on the Android main
 * thread. The loading transformer and lifecycle binding apply only when a view is supplied.
 */
package com.calsalia.modulebase.data.manager;

import android.app.Application;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.basiclib.data.local.cache.CacheManager;
import com.calsalia.basiclib.data.manager.BaseRepositoryManager;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.basiclib.data.net.BaseSubscriber;
import com.calsalia.basiclib.data.net.RetrofitManager;
import com.calsalia.basiclib.utils.RxUtils;
import com.calsalia.modulebase.data.net.interceptor.AttachHttpHeaderInterceptor;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class RepositoryManager extends BaseRepositoryManager implements IRepositoryManager {

    private static RepositoryManager INSTANCE;
    private RetrofitManager mRetrofitManager;


    private RepositoryManager(Application application) {
        super(application);
        init();
    }

    /**
     * Created on the first call from BaseApplication's instance; later calls return the same
     * object.
     */
    public static RepositoryManager getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new RepositoryManager(BaseApplication.getInstance());
        }
        return INSTANCE;
    }

    private void init(){
        List<Interceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new AttachHttpHeaderInterceptor());
        mRetrofitManager = RetrofitManager.getInstance(interceptorList);
    }

    @Override
    public <T> T obtainRetrofitService(Class<T> service) {
        return mRetrofitManager.create(service);
    }

    @Override
    public <T> T obtainCacheService(Class<T> cache) {
        return CacheManager.getInstance().create(cache);
    }

    @Override
    public <T> void httpRequest(Flowable<T> observable, BaseSubscriber<T> s, IView iBaseView) {

        // With a view, the loading transformer wraps the stream first and the view's lifecycle
        // transformer second, so the subscription ends with the view's lifecycle instead of
        // outliving it.
        if(iBaseView != null){
            LifecycleTransformer lt = iBaseView.bindLifecycle();
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .compose(RxUtils.<T>applyLoadingView(iBaseView))
                    .compose(lt)
                    .subscribe(s);
        }else {
            // Without a view there is no loading indicator and no lifecycle binding, so the
            // subscriber stays subscribed until the stream ends.
            observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(s);
        }
    }


}
