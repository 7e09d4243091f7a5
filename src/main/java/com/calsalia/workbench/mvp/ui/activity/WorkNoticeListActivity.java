/*
 * Shows the paged list of notices. A SmartRefreshLayout drives pull-to-refresh, which loads page
 * 1, and load-more, which loads the next page; each asks WorkNoticeListPresenter for that page and
 * pageSize. The presenter answers through refreshData(response), showError and the other view
 * callbacks. The page counter is shared state: refreshData replaces the adapter contents when page
 * is 1 and appends otherwise, and showError steps it back after a failed load-more. An EventBus
 * subscription, live between onCreate and onDestroy, reloads page 1 when the settings screen posts
 * its refresh event.
 */
package com.calsalia.workbench.mvp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.event.EventWorkBench;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.EmptyListLayout;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.WorkNoticeListAdapter;
import com.calsalia.workbench.entity.WorkNoticeDataEntity;
import com.calsalia.workbench.entity.WorkNoticeListEntity;
import com.calsalia.workbench.mvp.contract.WorkNoticeListContract;
import com.calsalia.workbench.mvp.model.WorkNoticeListModel;
import com.calsalia.workbench.mvp.presenter.WorkNoticeListPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/workbench/WorkNoticeListActivity")
public class WorkNoticeListActivity extends BaseMvpActivity<WorkNoticeListPresenter> implements View.OnClickListener, WorkNoticeListContract.View {
    private RecyclerView recyclerView;
    private WorkNoticeListAdapter workNoticeListAdapter;
    private EmptyListLayout ellNoticeList;
    private SmartRefreshLayout refresh;
    /**
     * 1-based page index sent to the server; it also tells refreshData and showError whether they
     * are handling the first page.
     */
    private int page = 1;
    /**
     * Held as a string because both paging values are passed to the presenter as strings.
     */
    private final String pageSize = "20";

    /**
     * Cleared by the first showLoading, so only the first request shows the blocking dialog and
     * later requests show none.
     */
    private boolean isFirst = true;

    /**
     * Set while a load-more request is pending, so a failure can step the page back.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy bound the period in which threadMode can
        // receive events.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventWorkBench eventWorkBench) {
        if (null != eventWorkBench) {
            if ("event_contact_refresh_notices".equals(eventWorkBench.getType())) {
                refreshData();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initPresenter() {
        mPresenter = new WorkNoticeListPresenter(new WorkNoticeListModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView() {
        AppBar appbar = findViewById(R.id.lx_worknotice_appbar);
        appbar.setTvTitleResource(WorkNoticeListActivity.this.getResources().getString(R.string.lx_worknotice_title));
        appbar.setIvBackResource(R.mipmap.base_bar_back);
        appbar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkNoticeListActivity.this.onBackPressed();
            }
        });
        appbar.setIvMenuRightResource(R.mipmap.lx_workbench_notice_setup);
        appbar.setIvMenuRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/workbench/WorkNoticeManagerActivity").navigation();
            }
        });
        recyclerView = findViewById(R.id.lx_worknotice_recyclerview);
        ellNoticeList = findViewById(R.id.ell_notice_list);
        refresh = findViewById(R.id.lx_worknotice_refresh);
        refresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent, and isLoadingMore marks it so
                // that showError can undo the increment if the request fails.
                page++;
                isLoadingMore = true;
                mPresenter.getWorkNoticeListEntityByNet(String.valueOf(page), pageSize);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes refreshData replace the list rather than append to it.
                page = 1;
                mPresenter.getWorkNoticeListEntityByNet(String.valueOf(page), pageSize);
            }
        });
    }

    /**
     * Reloads from page 1; the null check skips the reload when no presenter has been created yet.
     */
    private void refreshData() {
        if (null != mPresenter) {
            page = 1;
            mPresenter.getWorkNoticeListEntityByNet(String.valueOf(page), pageSize);
        }
    }

    @Override
    protected void initData() {
        // The first load uses the initial page value of 1.
        mPresenter.getWorkNoticeListEntityByNet(String.valueOf(page), pageSize);

        mPresenter.setNoticeSettingsAll();

        workNoticeListAdapter = new WorkNoticeListAdapter(this, mPresenter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(workNoticeListAdapter);
    }

    @Override
    public void refreshData(HttpResponseBody<WorkNoticeDataEntity> response) {
        // A response has arrived, so the load-more flag clears and both indicators stop, whichever
        // gesture started the request.
        isLoadingMore = false;
        if (null != refresh) {
            refresh.finishRefresh();
            refresh.finishLoadMore();
        }
        WorkNoticeDataEntity data = null;
        if (null != response) {
            data = response.getData();
        }
        // The empty view is decided only on page 1: it is hidden when there are items and shown
        // for null data or an empty list, while an empty later page leaves it as it is.
        if (page == 1) {
            if (null != data && null != data.getList() && data.getList().size() > 0) {
                ellNoticeList.setVisibility(View.GONE);
            } else {
                ellNoticeList.setVisibility(View.VISIBLE);
            }
        }
        if (null != data) {
            List<WorkNoticeListEntity> workNoticeListEntityList = response.getData().getList();
            if (null != workNoticeListEntityList) {
                // Example: page 1 replaces the adapter's items with the response list, and page 2
                // appends its items after them; a null list leaves the adapter untouched.
                if (page == 1) {
                    workNoticeListAdapter.setNewData(workNoticeListEntityList);
                } else {
                    workNoticeListAdapter.addData(workNoticeListEntityList);
                }
            }
        }
    }

    @Override
    public void refreshDelete() {
        ToastUtils.showShort("删除成功");
        refreshData();
    }

    @Override
    public void refreshIsRead() {
        refreshData();
    }

    @Override
    public void refreshSettings() {
        refreshData();
    }

    @Override
    public void showLoading() {
        if (isFirst) {
            loadingDialog.show();
            isFirst = false;
        }
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showError() {
        // On failure the dialog and both indicators close and page 1 shows the empty view. A
        // failed load-more rolls page back, so the next load-more asks for the same page again;
        // for example, if page 3 fails, page returns to 2 and the next load-more requests 3.
        loadingDialog.dismiss();
        if (null != refresh) {
            refresh.finishRefresh();
            refresh.finishLoadMore();
        }
        if (null != ellNoticeList) {
            if (page == 1) {
                ellNoticeList.setVisibility(View.VISIBLE);
            }
        }
        if (isLoadingMore && page > 1) {
            page--;
        }
        isLoadingMore = false;
    }

    @Override
    public void refreshNoticeAll() {

    }
}
