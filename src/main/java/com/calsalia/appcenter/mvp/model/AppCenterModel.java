/*
 * Supplies the app-center data streams by pairing a local source with a Retrofit call. Banners
 * come from a serialized cache object, and app lists come from the AppCenterDao table keyed by the
 * current account. Network responses are written back to that store in doOnNext, app lists only
 * when non-empty, so the next cache read sees them. Where cache and network are joined with
 * mergeDelayError, a subscriber can receive a cached body and then a fresh one, with any network
 * error held until the cache stream has finished.
 */
package com.calsalia.appcenter.mvp.model;

import com.calsalia.appcenter.data.api.AppCenterNetService;
import com.calsalia.appcenter.data.entity.AppMessageReq;
import com.calsalia.appcenter.entity.AppRedPointEntity;
import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.appcenter.mvp.constract.AppCenterContract;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.BaseManagers;
import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.basiclib.utils.network.NetWorkUtils;
import com.calsalia.databaselib.dao.AppCenterDao;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.data.local.AppConstants;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

public class AppCenterModel extends BaseModel implements AppCenterContract.Model {

    /**
     * Key under which the whole banner response body is saved and read back by the cache manager.
     */
    private final String CACHE_PATH_BANNER_LIST = AppConstants.CACHE_KEY_APP_CENTER_BANNER_LIST;

    public AppCenterModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<List<BannerEntity>>> getBannerList() {
        Flowable<HttpResponseBody<List<BannerEntity>>> cacheFlowable = Flowable.create(new FlowableOnSubscribe<HttpResponseBody<List<BannerEntity>>>() {
            @Override
            public void subscribe(FlowableEmitter<HttpResponseBody<List<BannerEntity>>> emitter) {
                // A missing cache entry emits nothing and just completes, so the merged stream
                // then carries only the network result.
                HttpResponseBody<List<BannerEntity>> cacheResponseBody = (HttpResponseBody<List<BannerEntity>>) BaseManagers.getCacheManager().readObject(CACHE_PATH_BANNER_LIST);
                if (cacheResponseBody != null) {
                    emitter.onNext(cacheResponseBody);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
        Flowable<HttpResponseBody<List<BannerEntity>>> netFlowable = mRepositoryManager.obtainRetrofitService(AppCenterNetService.class).getBannerList().doOnNext(new Consumer<HttpResponseBody<List<BannerEntity>>>() {
            @Override
            public void accept(HttpResponseBody<List<BannerEntity>> httpResponseBody) throws Exception {
                BaseManagers.getCacheManager().saveObject(httpResponseBody,CACHE_PATH_BANNER_LIST);
            }
        });
        // The cache source is subscribed first and emits during its own subscription, so a cached
        // body reaches the subscriber before the network one. Delaying errors keeps a network
        // failure from discarding it.
        return Flowable.mergeDelayError(cacheFlowable,netFlowable);
    }

    @Override
    public Flowable<HttpResponseBody<List<AppEntity>>> getAppList(boolean onlyCache) {
        final Flowable<HttpResponseBody<List<AppEntity>>> cacheFlowable = Flowable.create(new FlowableOnSubscribe<HttpResponseBody<List<AppEntity>>>() {
            @Override
            public void subscribe(FlowableEmitter<HttpResponseBody<List<AppEntity>>> emitter) throws Exception {
                List<AppEntity> cachedApps = AppCenterDao.getInstance().getAppList(UserInfoManager.getTokenBean().getLxAccount());

                // Cached rows are wrapped in a body with code "0" so subscribers treat them like a
                // network reply; an empty or null table result emits nothing.
                if (cachedApps != null && cachedApps.size()>0) {
                    HttpResponseBody<List<AppEntity>> httpResponseBody = new HttpResponseBody<>();
                    httpResponseBody.setCode("0");
                    httpResponseBody.setData(cachedApps);
                    emitter.onNext(httpResponseBody);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);

        if (onlyCache) {
            return cacheFlowable;
        }

        final Flowable<HttpResponseBody<List<AppEntity>>> netFlowable = mRepositoryManager.obtainRetrofitService(AppCenterNetService.class).getAppList().doOnNext(new Consumer<HttpResponseBody<List<AppEntity>>>() {
            @Override
            public void accept(HttpResponseBody<List<AppEntity>> httpResponseBody) throws Exception {
                List<AppEntity> data = httpResponseBody.getData();
                if (data != null && data.size()>0) {
                    for (AppEntity appEntity : data) {
                        // Each row is stamped with the logged-in account before saving, which is
                        // what lets the cache query on that account return it later.
                        appEntity.setUserAccount( UserInfoManager.getTokenBean().getLxAccount());
                    }
                    AppCenterDao.getInstance().saveAppList(data);
                }
            }
        });
        // Online, only the network result is used; offline, the cached list is delivered first and
        // any network error follows it.
        if (NetWorkUtils.isNetworkConnected(BaseApplication.getInstance())) {
            return netFlowable;
        }else {
            return Flowable.mergeDelayError(cacheFlowable,netFlowable);
        }
    }

    @Override
    public Flowable<HttpResponseBody<List<AppRedPointEntity>>> getAppMessages(AppMessageReq appMessageReq) {
        // Red-point messages have no cache layer, so each call goes to the network.
        return mRepositoryManager.obtainRetrofitService(AppCenterNetService.class).getAppMessage(appMessageReq);
    }
}
