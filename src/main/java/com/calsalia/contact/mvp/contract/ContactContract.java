/*
 * Defines the favorites screen's contract: the model reads an owner's favorites from the local
 * store or requests one page from the server, and the view receives the resulting list.
 */
package com.calsalia.contact.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.contact.data.entity.FavoriteResponseEntity;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 常用联系人
 */
public interface ContactContract {
    interface View extends IView {
        void onFavoriteList(List<FavoriteEntity> list);
    }

    interface Model extends IModel {
        Flowable<List<FavoriteEntity>> getFavoriteList(String ownerAccount);

        /**
         * page and pageSize are copied unchanged into the request body by ContactModel.
         */
        Flowable<HttpResponseBody<FavoriteResponseEntity>> getFavoriteListNet(int page, int pageSize);
    }
}
