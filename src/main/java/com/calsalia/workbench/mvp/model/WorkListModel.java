/*
 * Supplies the workbench list data. The to-do list and the front-end configuration are built as
 * network Flowables and then routed through RxCache providers keyed by the signed-in account, so
 * each account keeps its own cached copy. The caller's evict flag decides whether that cache is
 * refreshed. The unread notice count goes straight to the network without caching.
 */
package com.calsalia.workbench.mvp.model;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.workbench.data.api.WorkBenchCacheConfig;
import com.calsalia.workbench.data.api.WorkBenchCacheProviders;
import com.calsalia.workbench.data.api.WorkBenchNetService;
import com.calsalia.workbench.entity.WorkBenchFConfigResponse;
import com.calsalia.workbench.entity.WorkBenchListResponse;
import com.calsalia.workbench.entity.WorkBenchReq;
import com.calsalia.workbench.entity.WorkNoticeNoReadEntity;
import com.calsalia.workbench.mvp.contract.WorkListContract;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;

public class WorkListModel extends BaseModel implements WorkListContract.Model {

    public WorkListModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<WorkBenchListResponse> getTodoList(int page,boolean evict) {
        // The request carries the page as text, so page 3 is sent as "3".
        WorkBenchReq workBenchReq = new WorkBenchReq();
        workBenchReq.setPage(""+page);
        Flowable<WorkBenchListResponse> flow = mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class).getTodoList(workBenchReq);
        // 无网络时不清除缓存，继续使用缓存数据
        if(!DeviceInfoUtils.isConnected(BaseApplication.getInstance()))
            evict = false;
        // The DynamicKey keeps a separate cached list for each account, and EvictDynamicKey(true)
        // makes RxCache discard that account's entry and use the network source instead.
        return mRepositoryManager.obtainCacheService(WorkBenchCacheProviders.class)
                .getTodoListWithCache(flow,
                        new DynamicKey(UserInfoManager.getTokenBean().getLxAccount()),
                        new EvictDynamicKey(evict));
    }


    @Override
    public Flowable<HttpResponseBody<WorkNoticeNoReadEntity>> getWorkInfoNoticeSumFromNet() {
        return mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class).getNoticesSum();
    }

    @Override
    public Flowable<WorkBenchFConfigResponse> getFrontendConfigFromNet(boolean evict) {
        Flowable<WorkBenchFConfigResponse> flow = mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class)
                .getFrontendConfig();
        // Offline, evict is forced to false so a stored configuration is still returned, rather
        // than being cleared with no way to fetch a new one.
        if(!DeviceInfoUtils.isConnected(BaseApplication.getInstance()))
            evict = false;
        return mRepositoryManager.obtainCacheService(WorkBenchCacheConfig.class)
                .getFrontendConfigWithCache(flow,
                        new DynamicKey(UserInfoManager.getTokenBean().getLxAccount()),
                        new EvictDynamicKey(evict));
    }

}
