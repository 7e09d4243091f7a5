/*
 * Drives the notice-settings screen through three network calls. Each public method gets a
 * Flowable from the model and passes it to RepositoryManager.httpRequest, together with a
 * DefaultSubscriber and the view, and reports success back through a view callback. The settings
 * list goes to refreshDataSettingsList. A settings change saves the returned list as JSON in
 * shared preferences and then calls refreshSettings. The clear-all request ends in
 * refreshNoticeAll.
 */
package com.calsalia.workbench.mvp.presenter;

import com.google.gson.Gson;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkNoticeOpenCloseSettingEntity;
import com.calsalia.workbench.entity.WorkNoticeSettingEntity;
import com.calsalia.workbench.mvp.contract.WorkNoticeManagerContract;

import io.reactivex.Flowable;

import java.util.List;

public class WorkNoticeManagerPresenter extends BasePresenter<WorkNoticeManagerContract.Model, WorkNoticeManagerContract.View> {
    /**
     * Preference key under which setNoticeSettings saves the JSON form of the list the server
     * returns.
     */
    private static final String KEY = "jpush_tag";
    /**
     * A single Gson instance, created with the presenter, serializes every settings result.
     */
    private final Gson gson;

    public WorkNoticeManagerPresenter(WorkNoticeManagerContract.Model model, WorkNoticeManagerContract.View view) {
        super(model, view);
        this.gson = new Gson();
    }

    /**
     * 获取通知类型设置列表
     */
    public void getNoticeSettingListNet() {
        Flowable<HttpResponseBody<List<WorkNoticeSettingEntity>>> flowable = mModel.getNoticeSettingListNet();
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<List<WorkNoticeSettingEntity>>>
                (true) {
            @Override
            public void onSuccess(HttpResponseBody<List<WorkNoticeSettingEntity>> response) {
                // Only a response with non-null data reaches the view; a null body or null data
                // leaves the settings list as it was.
                if (null != response && null != response.getData()) {
                    //刷新设置列表
                    mView.refreshDataSettingsList(response.getData());
                }
            }

            @Override
            public void onFail(String errMsg) {
                // Adds nothing to the default failure handling of DefaultSubscriber.
                super.onFail(errMsg);
            }
        }, mView);
    }

    /**
     * 设置通知类型设置
     */
    public void setNoticeSettings(String appKey) {
        // A null key sends no request, so refreshSettings is never called for it.
        if (null == appKey)
            return;
        Flowable<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>> flowable = mModel.setNoticeSettings(appKey);
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<WorkNoticeOpenCloseSettingEntity>>
                (true) {
            @Override
            public void onSuccess(HttpResponseBody<WorkNoticeOpenCloseSettingEntity> response) {
                if (null != response.getData() && null != response.getData().getList()) {
                    //存储本地
                    String json = gson.toJson(response.getData().getList());
                    // An empty list serializes to "[]", which is saved as an empty string, so the
                    // stored value is blank rather than a JSON empty array.
                    if ("[]".equals(json)) {
                        SPUtil.getInstance("sp_name_long_for").put(KEY, "");
                    } else {
                        SPUtil.getInstance("sp_name_long_for").put(KEY, json);
                    }
                }
                // Called whether or not a list came back, so the view reports success even when
                // nothing was stored and KEY keeps its earlier value.
                mView.refreshSettings();
            }

            @Override
            public void onFail(String errMsg) {
                super.onFail(errMsg);
            }
        }, mView);
    }

    /**
     * 清空全部通知
     */
    public void setNoticeSettingsAll() {
        // There is no onFail override here, so failures are handled entirely by DefaultSubscriber
        // and the view hears only about success.
        Flowable<HttpResponseBody<Object>> flowable = mModel.setNoticeAll();
        RepositoryManager.getInstance().httpRequest(flowable, new DefaultSubscriber<HttpResponseBody<Object>>
                (true) {
            @Override
            public void onSuccess(HttpResponseBody<Object> response) {
                mView.refreshNoticeAll();
            }
        }, mView);
    }
}
