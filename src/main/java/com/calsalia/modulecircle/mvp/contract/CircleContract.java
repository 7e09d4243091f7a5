/*
 * Declares the contract between the circle screen's view, its presenter and its model. The view
 * exposes only the widgets the presenter drives (list, publish button, permission area and refresh
 * layout) plus a context, so screen logic stays out of the fragment. Every model call returns an
 * RxJava Flowable, leaving the presenter to choose threading and subscription.
 */
package com.calsalia.modulecircle.mvp.contract;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulecircle.entity.CircleCommentEntity;
import com.calsalia.modulecircle.entity.CircleFavorEntity;
import com.calsalia.modulecircle.entity.CircleListEntity;
import com.calsalia.modulecircle.entity.CircleListResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Flowable;

public interface CircleContract {

    /**
     * View的接口，管理View的状态，暴露接口给Presenter处理
     */
    public interface View extends IView {

        Context getContext();

        RecyclerView getRecyclerView();

        ImageView getCirclePubView();

        LinearLayout getPermissionView();

        SmartRefreshLayout getRefreshLayout();
    }

    /**
     * Model的接口，管理网络请求/数据库/缓存
     */
    public interface Model extends IModel {

        /**
         * Returns one page of the feed; isRefresh travels with the paging values.
         */
        Flowable<CircleListResponse> getWorkCircleList(int page, final int pageSize, boolean isRefresh);

        Flowable<HttpResponseBody<CircleListEntity>> getWorkCircleItem(String dataKey);

        /**
         * handleStatus carries the like or unlike code as a string, matching the like request
         * body.
         */
        Flowable<HttpResponseBody<CircleFavorEntity>> favorWorkCircle(String dataKey, String pubUserName, String handleStatus);

        /**
         * Takes the tip amount as a string and, unlike the tip request body, no tip type or
         * anonymity flag.
         */
        Flowable<HttpResponseBody> tipWorkCircle(String dataKey, String dashangLongbi, String pubUserName, String replyUserName);

        Flowable<HttpResponseBody> deleteWorkCircle(String dataKey);

        /**
         * A comment is identified by the post key, comment id, tip flag and creation timestamp
         * together; the response is typed to carry a comment entity.
         */
        Flowable<HttpResponseBody<CircleCommentEntity>> deleteWorkComment(String dataKey, int commentId, int isDashang, long createLong);
    }
}
