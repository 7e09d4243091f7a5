/*
 * Backs the notice list screen. It fetches notice pages, marks a notice read, deletes a notice,
 * changes notice settings and applies a setting to all notices, reporting each result to its own
 * view callback. Every request with a failure override calls showError before the default failure
 * handling. setNoticeSettings also stores the returned settings list as JSON in a local key-value
 * store.
 */
package com.calsalia.workbench.mvp.presenter;

import com.google.gson.Gson;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkNoticeDataEntity;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;
import com.calsalia.workbench.mvp.contract.WorkNoticeListContract;

import io.reactivex.Flowable;

/**
 * <pre>
 *     desc  : 通知列表Presenter
 * </pre>
 */
public class WorkNoticeListPresenter extends BasePresenter<WorkNoticeListContract.Model, WorkNoticeListContract.View> {
    private final  Gson gson = new Gson();
    /**
     * Key in the "sp_name_long_for" store that holds the serialized settings list.
     */
    private static final String KEY = "jpush_tag";

    public WorkNoticeListPresenter(WorkNoticeListContract.Model model, WorkNoticeListContract.View rootView) {
        super(model, rootView);

    }

    /**
     * page and pageSize are passed through as-is for paging. On failure the view shows its error state before
     * the default handling runs.
     */
    public void getWorkNoticeListEntityByNet(String page, String pageSize) {
        Flowable<HttpResponseBody<WorkNoticeDataEntity>> flowable =  mModel.getNoticeListFromNet(page, pageSize);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<WorkNoticeDataEntity>>(false) {
            @Override
            public void onSuccess(HttpResponseBody<WorkNoticeDataEntity> entity) {
                mView.refreshData(entity);
            }

            @Override
            public void onFail(String error) {
                mView.showError();
                super.onFail(error);
            }
        }, mView);
    }

    public void isReadNotices(String dynamicId) {
        // A null id sends nothing.
        if(dynamicId == null) return ;
        Flowable<HttpResponseBody<Object>> flowable = mModel.isReadNotices(dynamicId);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<Object>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<Object> entity) {
                mView.refreshIsRead();
            }

            @Override
            public void onFail(String error) {
                mView.showError();
                super.onFail(error);
            }
        }, mView);
        // hideLoading runs as soon as the request is handed off, not when it completes.
        mView.hideLoading();
    }

    public void deleteNotices(String dynamicId) {
        // A null id sends nothing. refreshDelete is called only after the server succeeds.
        if(dynamicId == null) return ;

        Flowable<HttpResponseBody<Object>> flowable =  mModel.deleteNotices(dynamicId);

        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<Object>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<Object> entity) {
                mView.refreshDelete();
            }

            @Override
            public void onFail(String error) {
                mView.showError();
                super.onFail(error);
            }
        }, mView);
    }

    public void setNoticeSettings(String appKey) {
        if(appKey == null) return ;
        Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> flowable =  mModel.setNoticeSettings(appKey);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<WorkNoticeOpenCloseSettingEntity> entity) {
                // The store is written only when both data and list are present. refreshSettings
                // is called in every success case.
                if (entity.getData() != null && entity.getData().getList() != null) {
                    String value = gson.toJson(entity.getData().getList());
                    // An empty list becomes "[]" in JSON and is stored as an empty string instead.
                    if("[]".equals(value)) {
                        // 空列表时保存空串
                        SPUtil.getInstance("sp_name_long_for").put(KEY, "");
                    } else {
                        SPUtil.getInstance("sp_name_long_for").put(KEY, value);
                    }
                }
                mView.refreshSettings();
            }

            @Override
            public void onFail(String error) {
                mView.showError();
                super.onFail(error);
            }
        }, mView);
    }

    /**
     * Has no failure override, so a failure gets only the default handling and showError is not
     * called.
     */
    public void setNoticeSettingsAll() {
        Flowable<HttpResponseBody<Object>> flowable =  mModel.setNoticeAll();
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<Object>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<Object> entity) {
                    mView.refreshNoticeAll();
            }
        }, mView);
    }
}
