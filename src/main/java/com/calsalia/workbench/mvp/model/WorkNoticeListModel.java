/*
 * Implements the notice list actions as direct Retrofit calls with no cache. Every method except
 * setNoticeAll obtains the WorkBenchNetService, fills one or two fields of a fresh WorkBenchReq
 * and returns the service's Flowable unchanged. Error handling and threading are left to the
 * subscriber.
 */
package com.calsalia.workbench.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.data.api.WorkBenchNetService;
import com.calsalia.workbench.entity.WorkBenchReq;
import com.calsalia.workbench.entity.WorkNoticeDataEntity;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;
import com.calsalia.workbench.mvp.contract.WorkNoticeListContract;

import io.reactivex.Flowable;

public class WorkNoticeListModel extends BaseModel implements WorkNoticeListContract.Model {

    public WorkNoticeListModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<WorkNoticeDataEntity>> getNoticeListFromNet(String page, String pageSize) {
        WorkBenchNetService workBenchNetService = mRepositoryManager
                .obtainRetrofitService(WorkBenchNetService.class);
        // Page and page size are forwarded as strings without parsing, so the caller must already
        // have formatted them.
        WorkBenchReq req = new WorkBenchReq();
        req.setPage(page);
        req.setPageSize(pageSize);
        return workBenchNetService.getNoticeList(req);
    }

    @Override
    public Flowable<HttpResponseBody<Object>> isReadNotices(String id) {
        WorkBenchNetService workBenchNetService = mRepositoryManager
                .obtainRetrofitService(WorkBenchNetService.class);
        WorkBenchReq req = new WorkBenchReq();
        // The notice id goes into the dynamicId field. deleteNotices below fills the same field,
        // so the two requests differ only in the endpoint called.
        req.setDynamicId(id);
        return workBenchNetService.isReadNotices(req);
    }

    @Override
    public Flowable<HttpResponseBody<Object>> deleteNotices(String id) {
        WorkBenchNetService workBenchNetService = mRepositoryManager
                .obtainRetrofitService(WorkBenchNetService.class);
        WorkBenchReq req = new WorkBenchReq();
        req.setDynamicId(id);
        return workBenchNetService.deleteNotices(req);
    }

    @Override
    public Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> setNoticeSettings(String appKey) {
        WorkBenchNetService workBenchNetService = mRepositoryManager
                .obtainRetrofitService(WorkBenchNetService.class);
        WorkBenchReq req = new WorkBenchReq();
        // Only the app key is sent, and the returned WorkNoticeOpenCloseSettingEntity is passed
        // back as received.
        req.setAppKey(appKey);
        return workBenchNetService.setNoticeSettings(req);
    }

    @Override
    public Flowable<HttpResponseBody<Object>> setNoticeAll() {
        // No request body is built here. This calls isNoticeBatchUpdate, which is a different
        // endpoint from the isReadNoticesAll that WorkNoticeManagerModel uses for the same
        // contract method name.
        return mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class).isNoticeBatchUpdate();
    }

}
