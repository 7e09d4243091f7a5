/*
 * Sends meeting confirmations to the server in one of two ways. isMeetingConfirm sends a meeting
 * id and a status and passes the response body to the view. isMeetingConfirmUrl calls a URL
 * supplied by the caller and ignores the response body. Failures in both get only the default
 * subscriber handling.
 */
package com.calsalia.workbench.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkBenchMeetingComfirmEntity;
import com.calsalia.workbench.mvp.contract.WorkMeetingContract;

import io.reactivex.Flowable;

public class WorkMeetingPresenter extends BasePresenter<WorkMeetingContract.Model, WorkMeetingContract.View> {

    public WorkMeetingPresenter(WorkMeetingContract.Model model, WorkMeetingContract.View rootView) {
        super(model, rootView);
    }

    public void isMeetingConfirm(String meetingId, String confirmStatus) {
        // No request is sent unless both the id and the status pass StringUtils.isNull.
        if (StringUtils.isNull(meetingId) || StringUtils.isNull(confirmStatus)) return;
        Flowable<HttpResponseBody<WorkBenchMeetingComfirmEntity>> flowable = mModel.setMeetingConfirmFromNet(meetingId, confirmStatus);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<WorkBenchMeetingComfirmEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<WorkBenchMeetingComfirmEntity> entity) {
                // The whole response body goes to the view, which decides what to do with it.
                mView.refreshIsMeetingConfirm(entity);
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
            }
        }, mView);
    }

    public void isMeetingConfirmUrl(String url) {
        // A null URL sends nothing. Any other string goes to the model unchanged.
        if(url == null) return ;
        Flowable<HttpResponseBody<Object>> flowable = mModel.setMeetingConfirmFromNetUrl(url);

        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<Object>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<Object> entity) {
            }

            @Override
            public void onFail(String error) {
                super.onFail(error);
            }
        }, mView);
    }
}
