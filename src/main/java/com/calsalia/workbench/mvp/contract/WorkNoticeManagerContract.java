/*
 * Connects the notice settings screen to its data source. The Model loads the list of per-app
 * notice settings, toggles one setting by its app key and applies a mark-all action. The View gets
 * the loaded list through refreshDataSettingsList and a plain signal after each of the other two
 * actions.
 */
package com.calsalia.workbench.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;
import com.calsalia.workbench.entity.WorkNoticeSettingEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface WorkNoticeManagerContract {
    interface View extends IView {

        void refreshDataSettingsList(List<WorkNoticeSettingEntity> data);
        void refreshSettings();
        void refreshNoticeAll();

    }

    interface Model extends IModel {
        Flowable<HttpResponseBody<List<WorkNoticeSettingEntity>>> getNoticeSettingListNet();

        Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> setNoticeSettings(String appKey);
        Flowable<HttpResponseBody<Object>> setNoticeAll();

    }
}
