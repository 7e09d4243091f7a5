/*
 * Backs the notice settings screen with uncached Retrofit calls: it loads the settings list,
 * toggles one app's setting by key and runs the mark-all action. Each method obtains the
 * WorkBenchNetService on every call and returns its Flowable unchanged.
 */
package com.calsalia.workbench.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.data.api.WorkBenchNetService;
import com.calsalia.workbench.entity.WorkBenchReq;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;
import com.calsalia.workbench.entity.WorkNoticeSettingEntity;
import com.calsalia.workbench.mvp.contract.WorkNoticeManagerContract;

import io.reactivex.Flowable;

import java.util.List;

public class WorkNoticeManagerModel extends BaseModel implements WorkNoticeManagerContract.Model {

    public WorkNoticeManagerModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<List<WorkNoticeSettingEntity>>> getNoticeSettingListNet() {
        return mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class).getNoticeSettingList();
    }

    @Override
    public Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> setNoticeSettings(String appKey) {
        WorkBenchNetService service = mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class);
        WorkBenchReq req = new WorkBenchReq();
        // The app key alone identifies which setting to toggle; no on or off value is sent.
        req.setAppKey(appKey);
        return service.setNoticeSettings(req);
    }

    @Override
    public Flowable<HttpResponseBody<Object>> setNoticeAll() {
        // This uses isReadNoticesAll, whereas WorkNoticeListModel's setNoticeAll calls
        // isNoticeBatchUpdate, so changing one does not change the other.
        return mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class).isReadNoticesAll();
    }

}
