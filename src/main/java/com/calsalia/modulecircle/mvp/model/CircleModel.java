/*
 * Builds request bodies for the work-circle network calls and hands them back as RxJava Flowables
 * without subscribing, so no request runs until the presenter subscribes. Each method fills a
 * parameter object, gets the Retrofit service from the repository manager inherited from
 * BaseModel, and returns that call. Only the first page of the list goes through RxCache, stored
 * per account, with the network state and the refresh flag deciding whether the cached copy is
 * discarded.
 */
package com.calsalia.modulecircle.mvp.model;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulecircle.api.WorkCircleCacheProvider;
import com.calsalia.modulecircle.api.WorkCircleService;
import com.calsalia.modulecircle.entity.CircleCommentEntity;
import com.calsalia.modulecircle.entity.CircleFavorEntity;
import com.calsalia.modulecircle.entity.CircleListEntity;
import com.calsalia.modulecircle.entity.CircleListResponse;
import com.calsalia.modulecircle.entity.DeleteCircleParam;
import com.calsalia.modulecircle.entity.DeleteCommentParam;
import com.calsalia.modulecircle.entity.FavorCircleParam;
import com.calsalia.modulecircle.entity.GetCircleListParam;
import com.calsalia.modulecircle.entity.TipCircleParam;
import com.calsalia.modulecircle.mvp.contract.CircleContract;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;

public class CircleModel extends BaseModel implements CircleContract.Model{

    public CircleModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<CircleListResponse> getWorkCircleList(int page, int pageSize, boolean isRefresh) {
        // Ends up true only when the device is online and isRefresh is set. Offline it stays
        // false, so RxCache keeps its entry and can serve it. Online with isRefresh true evicts
        // the entry and forces a fresh fetch; online with isRefresh false still serves a cached
        // page if one exists.
        boolean cacheFlag = false;
        // 判断网络是否可用
        if (!DeviceInfoUtils.isConnected(BaseApplication.getInstance())) {
            // 不可用使用缓存
            cacheFlag = false;
        } else {
            // 可用是否是下拉刷新
            cacheFlag = isRefresh;
        }

        //请求体
        GetCircleListParam param = new GetCircleListParam();
        param.page = page;
        param.pageSize = pageSize;

        //工作圈请求
        Flowable<CircleListResponse> circleListFlowable = mRepositoryManager.obtainRetrofitService(WorkCircleService.class)
                .getWorkCircleList(param);

        // Only the first page is cached, under a dynamic key from the logged-in account's
        // getLxAccount value, so each account keeps its own cached first page. Page 2 and later
        // always go straight to the network and are never stored.
        if(page == 1){
            // 获取RxCache缓存对象
            return mRepositoryManager.obtainCacheService(WorkCircleCacheProvider.class)
                    .getWorkCircleCacheList(circleListFlowable,new DynamicKey(UserInfoManager.getTokenBean().getLxAccount()),new EvictDynamicKey(cacheFlag));
        }else {
          return circleListFlowable;
        }
    }

    @Override
    public Flowable<HttpResponseBody<CircleListEntity>> getWorkCircleItem(String dataKey) {
        // The detail call sends the same body shape as deletion: a DeleteCircleParam with only
        // dataKey set.
        DeleteCircleParam circleParam = new DeleteCircleParam();
        circleParam.dataKey = dataKey;
        return mRepositoryManager.obtainRetrofitService(WorkCircleService.class).getWorkCircleItem(circleParam);
    }

    @Override
    public Flowable<HttpResponseBody> deleteWorkCircle(String dataKey) {
        DeleteCircleParam circleParam = new DeleteCircleParam();
        circleParam.dataKey = dataKey;
        return mRepositoryManager.obtainRetrofitService(WorkCircleService.class).deleteWorkCircle(circleParam);    }

    @Override
    public Flowable<HttpResponseBody<CircleFavorEntity>> favorWorkCircle(String dataKey, String pubUserName, String handleStatus) {
        FavorCircleParam circleParam = new FavorCircleParam();
        circleParam.dataKey = dataKey;
        circleParam.pubUserName = pubUserName;
        circleParam.handleStatus = handleStatus;
        return mRepositoryManager.obtainRetrofitService(WorkCircleService.class).favorWorkCircle(circleParam);
    }

    @Override
    public Flowable<HttpResponseBody> tipWorkCircle(String dataKey,String dashangLongbi, String pubUserName,String replyUserName) {
        TipCircleParam circleParam = new TipCircleParam();
        circleParam.dataKey = dataKey;
        circleParam.dashangLongbi = dashangLongbi;
        circleParam.pubUserName = pubUserName;
        circleParam.replyUserName = replyUserName;
        // type is fixed to "2" for every tip sent from here, and callers cannot change it.
        circleParam.type = "2";
        return mRepositoryManager.obtainRetrofitService(WorkCircleService.class).tipWorkCircle(circleParam);
    }

    @Override
    public Flowable<HttpResponseBody<CircleCommentEntity>> deleteWorkComment(String dataKey, int commentId, int isDashang, long createLong) {
        // commentId, isDashang and createLong are passed through unchanged alongside dataKey. The
        // response is typed with a CircleCommentEntity rather than the bare body used by
        // deleteWorkCircle.
        DeleteCommentParam param = new DeleteCommentParam();
        param.dataKey = dataKey;
        param.commentId = commentId;
        param.isDashang = isDashang;
        param.createLong = createLong;
        return mRepositoryManager.obtainRetrofitService(WorkCircleService.class).deleteWorkComment(param);
    }
}
