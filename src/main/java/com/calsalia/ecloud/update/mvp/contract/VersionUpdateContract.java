/*
 * MVP contract for the version-update feature: the view side exposes a download trigger, and the
 * model side exposes the server version query as a Flowable.
 */
package com.calsalia.ecloud.update.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.ecloud.update.data.bean.VersionInfoBean;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

public interface VersionUpdateContract {
    interface IUpdateView extends IView {

        void download();

    }

    interface IUpdateModel extends IModel {

        /**
         * 获取服务器上的版本信息
         */
        Flowable<HttpResponseBody<VersionInfoBean>> getServerVersionInfo();

    }

}
