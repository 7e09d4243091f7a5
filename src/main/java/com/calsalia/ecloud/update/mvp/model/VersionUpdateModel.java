/*
 * Model for the version-update feature. It fetches the VersionNetService proxy from the repository
 * manager and hands back its request stream unchanged.
 */
package com.calsalia.ecloud.update.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.ecloud.update.data.api.VersionNetService;
import com.calsalia.ecloud.update.data.bean.VersionInfoBean;
import com.calsalia.ecloud.update.mvp.contract.VersionUpdateContract;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

public class VersionUpdateModel extends BaseModel implements VersionUpdateContract.IUpdateModel {
    public VersionUpdateModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<VersionInfoBean>> getServerVersionInfo() {
        // The service proxy is looked up on every call. The returned Flowable comes from
        // Retrofit's RxJava adapter, so no request is sent until a caller subscribes.
        return mRepositoryManager.obtainRetrofitService(VersionNetService.class).getServerVersionInfo();
    }
}
