/*
 * Declares the view and model halves of the app-center screen. The model hands back RxJava
 * Flowables that wrap HttpResponseBody lists, and the presenter turns them into the three view
 * refresh calls for banners, sectioned apps and red-point badges.
 */
package com.calsalia.appcenter.mvp.constract;

import com.calsalia.appcenter.data.entity.AppMessageReq;
import com.calsalia.appcenter.entity.AppRedPointEntity;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import java.util.List;

public interface AppCenterContract {

    interface View extends IView {
        void refreshBanner(List<BannerEntity> bannerEntityList);
        void refreshAppList(List<AppSectionEntity> appSectionEntityList);
        void refreshAppRedPoint(List<AppRedPointEntity> appRedPointList);
    }

    interface Model extends IModel {
        Flowable<HttpResponseBody<List<BannerEntity>>> getBannerList();
        /**
         * When onlyCache is true, the implementation reads only the local app table and makes no
         * network request.
         */
        Flowable<HttpResponseBody<List<AppEntity>>> getAppList(boolean onlyCache);
        Flowable<HttpResponseBody<List<AppRedPointEntity>>> getAppMessages(AppMessageReq appMessageReq);
    }
}
