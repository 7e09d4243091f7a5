/*
 * Loads the current user's favourite contacts for the contact list screen. The model's local list
 * is shown first. Then a page fetched from the server is written into the favourite table under
 * the owner account and shown too. Both steps run only when the token yields an owner account, and
 * the view may receive onFavoriteList once per source.
 */
package com.calsalia.contact.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.contact.data.entity.FavoriteResponseEntity;
import com.calsalia.contact.mvp.contract.ContactContract;
import com.calsalia.contact.utils.EntityTableTransformUtil;
import com.calsalia.databaselib.dao.FavoriteDao;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ContactPresenter extends BasePresenter<ContactContract.Model, ContactContract.View> {
    //当前人的账号
    private final String ownerAccount;

    public ContactPresenter(ContactContract.Model model, ContactContract.View rootView) {
        super(model, rootView);

        ownerAccount = UserInfoManager.getTokenBean().getLxAccount();
    }


    /**
     * pageNumber and pageSize only affect the network request; the local query returns whatever
     * the model keeps for the owner. With no owner account nothing is loaded and the view is not
     * called.
     */
    public void getFavoriteList(int pageNumber, int pageSize) {
        if (ownerAccount != null) {
            Disposable disposable = mModel.getFavoriteList(ownerAccount)
                    .subscribe(new Consumer<List<FavoriteEntity>>() {
                        @Override
                        public void accept(List<FavoriteEntity> favoriteEntities) throws Exception {
                            if (favoriteEntities != null) {
                                mView.onFavoriteList(favoriteEntities);
                            }
                        }
                    });
            mCompositeDisposable.add(disposable);


            //刷新数据
            refreshData(pageNumber, pageSize);
        }
    }

    //刷新数据
    private void refreshData(int pageNumber, int pageSize) {
        // doOnNext writes the page in one DAO transaction before onSuccess shows it, so the table
        // already holds the page when the view gets it. A response without data or without a list
        // skips both steps.
        Flowable<HttpResponseBody<FavoriteResponseEntity>> httpResultFlowable = mModel.getFavoriteListNet(pageNumber, pageSize);

        //请求网络数据
        RepositoryManager.getInstance().httpRequest(httpResultFlowable.doOnNext(new Consumer<HttpResponseBody<FavoriteResponseEntity>>() {
            @Override
            public void accept(HttpResponseBody<FavoriteResponseEntity> listHttpResponseBody) throws Exception {
                //更新数据库
                if (listHttpResponseBody.getData() != null && listHttpResponseBody.getData().getList() != null) {
                    List<FavoriteEntity> favoriteEntities = EntityTableTransformUtil.favoriteEntityToTable(listHttpResponseBody.getData().getList());
                    FavoriteDao favoriteDao = FavoriteDao.getInstance();
                    if (favoriteDao != null) {
                        favoriteDao.addOrUpdateFavoriteByTx(favoriteEntities, ownerAccount);
                    }
                }
            }
        }), new DefaultSubscriber<HttpResponseBody<FavoriteResponseEntity>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<FavoriteResponseEntity> value) {
                if (value != null && value.getData() != null && value.getData().getList() != null) {
                    // The server list is converted again for display, separately from the entities
                    // written to the table above.
                    mView.onFavoriteList(EntityTableTransformUtil.favoriteEntityToTable(value.getData().getList()));
                }
            }
        }, mView);
    }

}
