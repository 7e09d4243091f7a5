/*
 * Sends meeting confirmations over Retrofit without any caching. One path builds a WorkBenchReq
 * from the meeting id and confirmation flag; the other hands a complete URL to the service as is.
 */
package com.calsalia.workbench.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.data.api.WorkBenchNetService;
import com.calsalia.workbench.entity.WorkBenchMeetingComfirmEntity;
import com.calsalia.workbench.entity.WorkBenchReq;
import com.calsalia.workbench.mvp.contract.WorkMeetingContract;

import io.reactivex.Flowable;

public class WorkMeetingModel extends BaseModel implements WorkMeetingContract.Model {

    public WorkMeetingModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<WorkBenchMeetingComfirmEntity>> setMeetingConfirmFromNet(String id,String isConfirm) {
        WorkBenchNetService workBenchNetService = mRepositoryManager
                .obtainRetrofitService(WorkBenchNetService.class);
        // Both values go into the request as strings exactly as given, and nothing here checks the
        // flag's value.
        WorkBenchReq req = new WorkBenchReq();
        req.setMeetingId(id);
        req.setIsConfirm(isConfirm);
        return workBenchNetService.setMeetingConfirm(req);
    }

    @Override
    public Flowable<HttpResponseBody<Object>> setMeetingConfirmFromNetUrl(String url) {
        // The result body is untyped, unlike the id-based call, so callers get no
        // WorkBenchMeetingComfirmEntity from this path.
        return mRepositoryManager.obtainRetrofitService(WorkBenchNetService.class).setMeetingConfirmUrl(url);
    }

}
