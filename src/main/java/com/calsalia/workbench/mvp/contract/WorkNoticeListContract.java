/*
 * Links the notice list screen to its network calls. Each Model method returns a Flowable for one
 * action: load a page, mark read, delete, mark all, or toggle a per-app setting. Each View refresh
 * method is the callback for one of them; only refreshData carries the response body, and the rest
 * only signal completion.
 */
package com.calsalia.workbench.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkNoticeDataEntity;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;

import io.reactivex.Flowable;

public class WorkNoticeListContract {

    public interface View extends IView  {

        void refreshData(HttpResponseBody<WorkNoticeDataEntity> datas);
        void refreshIsRead();
        void refreshDelete();
        void refreshNoticeAll();
        void refreshSettings();

    }

    public interface Model extends IModel {
        Flowable<HttpResponseBody<WorkNoticeDataEntity>> getNoticeListFromNet(String page, String pageSize);
        Flowable<HttpResponseBody<Object>> isReadNotices(String dynamicId);
        Flowable<HttpResponseBody<Object>> deleteNotices(String dynamicId);
        Flowable<HttpResponseBody<Object>> setNoticeAll();
        Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> setNoticeSettings(String appKey);

    }
}
