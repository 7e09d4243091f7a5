/*
 * Declares the single view callback the app-scoring screen needs, which receives a flat list of
 * category headers and app rows.
 */
package com.calsalia.appcenter.mvp.constract;

import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.basiclib.base.mvp.IView;

import java.util.List;

public interface AppScoreContract {

    interface View extends IView {
        void refreshAppList(List<AppSectionEntity> appSectionEntityList);
    }

}
