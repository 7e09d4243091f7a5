/*
 * Pairs the meeting confirmation screen with its data source. The Model sends a confirmation
 * either by meeting id and flag or to a full URL, and the View receives the response of the
 * id-based call through refreshIsMeetingConfirm.
 */
package com.calsalia.workbench.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkBenchMeetingComfirmEntity;

import io.reactivex.Flowable;

public class WorkMeetingContract {

    public interface View extends IView  {

        void refreshIsMeetingConfirm(HttpResponseBody<WorkBenchMeetingComfirmEntity> datas);
    }

    public interface Model extends IModel {
        Flowable<HttpResponseBody<WorkBenchMeetingComfirmEntity>> setMeetingConfirmFromNet(String id, String isConfirm);
        Flowable<HttpResponseBody<Object>> setMeetingConfirmFromNetUrl(String url);

    }
}
