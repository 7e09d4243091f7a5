/*
 * Declares the contract between the workbench list screen and its data layer. The View hands out
 * its raw widgets, colours and strings so the presenter can drive the toolbar, header, notice
 * badge, refresh layout and list directly. The Model supplies three RxJava Flowables: the unread
 * notice count, a page of to-do items and the front-end configuration.
 */
package com.calsalia.workbench.mvp.contract;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;
import com.calsalia.modulebase.widgets.reddot.MagicRedDotView;
import com.calsalia.workbench.entity.WorkBenchFConfigResponse;
import com.calsalia.workbench.entity.WorkBenchListResponse;
import com.calsalia.workbench.entity.WorkNoticeNoReadEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Flowable;

public class WorkListContract {

    public interface View extends IView  {
        Context getContext();
        AppBarLayout getAppBarLayout();
        RecyclerView getWorkRecyclerView();
        SmartRefreshLayout getRefreshLayout();
        int getColor(int resId);
        String getString(int resId);

        Toolbar getToolbar();
        HeaderImageSingleView getUserPortrait();
        ImageView getHeadBg();
        ImageView getShrotcutMenuView();
        TextView getUserNameView();
        TextView getNoticeView();
        TextView getNoNetworkView();
        MagicRedDotView getNoticeDotView();
        RelativeLayout getNoticeLayout();
    }
    public interface Model extends IModel {
        Flowable<HttpResponseBody<WorkNoticeNoReadEntity>> getWorkInfoNoticeSumFromNet();
        /**
         * In WorkListModel, evict set to true asks the cache to drop its stored copy and fetch
         * again, and page is sent as a decimal string.
         */
        Flowable<WorkBenchListResponse> getTodoList(int page,boolean evict);
        Flowable<WorkBenchFConfigResponse> getFrontendConfigFromNet(boolean evict);
    }

}
