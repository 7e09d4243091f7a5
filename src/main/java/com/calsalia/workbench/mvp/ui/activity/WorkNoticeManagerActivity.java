/*
 * Shows the notice-type settings together with a clear-all action. initData requests the settings
 * list, and refreshDataSettingsList puts it into WorkNoticeManagerAdapter, which is given the
 * presenter. A successful settings change is confirmed through refreshSettings with a toast.
 * Clearing goes through a confirmation dialog to setNoticeSettingsAll, and on success
 * refreshNoticeAll posts an EventWorkBench event that makes WorkNoticeListActivity reload its
 * first page.
 */
package com.calsalia.workbench.mvp.ui.activity;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.event.EventWorkBench;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.workbench.R;
import com.calsalia.workbench.adapter.WorkNoticeManagerAdapter;
import com.calsalia.workbench.entity.WorkNoticeSettingEntity;
import com.calsalia.workbench.mvp.contract.WorkNoticeManagerContract;
import com.calsalia.workbench.mvp.model.WorkNoticeManagerModel;
import com.calsalia.workbench.mvp.presenter.WorkNoticeManagerPresenter;

import java.util.List;

@Route(path = "/workbench/WorkNoticeManagerActivity")
public class WorkNoticeManagerActivity extends BaseMvpActivity<WorkNoticeManagerPresenter> implements View.OnClickListener, WorkNoticeManagerContract.View {
    private RecyclerView rvNoticeManager;
    private WorkNoticeManagerAdapter workNoticeManagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_manager;
    }

    @Override
    protected void initPresenter() {
        // The model is built on the shared RepositoryManager instance, and the presenter reports
        // back through this activity's view methods.
        mPresenter = new WorkNoticeManagerPresenter(new WorkNoticeManagerModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView() {
        AppBar appbar = findViewById(R.id.lx_worknotice_manager_appbar);
        appbar.setTvTitleResource(getString(R.string.lx_worknotice_manager_title));
        appbar.setIvBackResource(R.mipmap.base_bar_back);
        appbar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkNoticeManagerActivity.this.finish();
            }
        });
        rvNoticeManager = findViewById(R.id.rv_notice_manager);
        // Only the clear button is routed to onClick; the back button has its own listener.
        findViewById(R.id.tv_notice_manager_clear).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mPresenter.getNoticeSettingListNet();
        // The layout manager refuses vertical scrolling and nested scrolling is turned off below,
        // so this list never scrolls by itself.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        rvNoticeManager.setNestedScrollingEnabled(false);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size.
        rvNoticeManager.setHasFixedSize(true);
        // Not focusable, so the list does not take focus when the screen opens.
        rvNoticeManager.setFocusable(false);
        rvNoticeManager.setLayoutManager(linearLayoutManager);
        workNoticeManagerAdapter = new WorkNoticeManagerAdapter(mPresenter);
        rvNoticeManager.setAdapter(workNoticeManagerAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_notice_manager_clear) {
            showNoticeDialog();
        }
    }

    private void showNoticeDialog() {
        final NormalDialog normalDialog = new NormalDialog(WorkNoticeManagerActivity.this);
        normalDialog.title("提示");
        normalDialog.content("是否清空全部通知?");
        // The left button cancels and the right one confirms; the two listeners below are given in
        // that same order.
        normalDialog.btnText("取消", "确定");
        normalDialog.btnTextColor(Color.parseColor("#999999"), Color.parseColor("#F35E5E"));
        normalDialog.isTitleShow(true).cornerRadius(10).contentGravity(Gravity.CENTER).show();
        normalDialog.setOnBtnClickL(new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            normalDialog.dismiss();
                                        }
                                    },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                        // The dialog closes before the request is sent, so progress is shown by
                        // the loading dialog that showLoading opens.
                        mPresenter.setNoticeSettingsAll();
                    }
                });
    }

    @Override
    public void refreshDataSettingsList(List<WorkNoticeSettingEntity> list) {
        // A null list keeps whatever the adapter already holds, while an empty list still replaces
        // it.
        if (null == list)
            return;
        workNoticeManagerAdapter.setNewData(list);
    }

    @Override
    public void refreshSettings() {
        ToastUtils.showShort("设置成功");
    }

    @Override
    public void refreshNoticeAll() {
        ToastUtils.showShort("清空成功");
        // The type string must match the one WorkNoticeListActivity.threadMode checks, or the list
        // screen will not reload.
        EventBusUtils.post(new EventWorkBench("event_contact_refresh_notices"));
    }

    @Override
    public void showLoading() {
        // Unlike the list screen, every request here shows the dialog, after the base class has
        // done its own handling.
        super.showLoading();
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        loadingDialog.dismiss();
    }
}
