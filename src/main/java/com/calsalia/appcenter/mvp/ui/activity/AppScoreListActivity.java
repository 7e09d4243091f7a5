/*
 * Shows app sections with score rows in a vertical list. AppScorePresenter is built with this
 * activity as its View. initData sets up the adapter and calls loadAppList, and the presenter's
 * answer arrives through refreshAppList, which swaps in the new data. The back icon in the app bar
 * closes the screen.
 */
package com.calsalia.appcenter.mvp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.appcenter.R;
import com.calsalia.appcenter.adapter.AppScoreAdapter;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.mvp.constract.AppScoreContract;
import com.calsalia.appcenter.mvp.model.AppCenterModel;
import com.calsalia.appcenter.mvp.presenter.AppScorePresenter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.widgets.AppBar;

import java.util.List;

@Route(path = "/app/AppScoreActivity")
public class AppScoreListActivity extends BaseMvpActivity<AppScorePresenter> implements AppScoreContract.View{
    private RecyclerView mRvApp;
    private AppScoreAdapter mAppScoreAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_score_list;
    }

    @Override
    protected void initPresenter() {
        // The model is backed by the shared RepositoryManager instance, the same one the app
        // center screens use.
        mPresenter = new AppScorePresenter(new AppCenterModel(RepositoryManager.getInstance()),this);
    }

    @Override
    protected void initView() {
        initAppBar();
        mRvApp = (RecyclerView) findViewById(R.id.rv_app);
    }

    private void initAppBar() {
        AppBar appBar = (AppBar) findViewById(R.id.appbar);
        appBar.setTvTitleResource(getString(R.string.ac_score));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mRvApp.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created with null data, so nothing is shown until the first
        // refreshAppList call.
        mAppScoreAdapter = new AppScoreAdapter(R.layout.item_app_score_layout, R.layout.item_app_section_head, null);
        mRvApp.setAdapter(mAppScoreAdapter);
        // Loading starts only after the adapter is attached, so the callback always has an adapter
        // to fill.
        mPresenter.loadAppList();
    }

    @Override
    public void refreshAppList(List<AppSectionEntity> data) {
        // Replaces the whole list, with no null or empty check.
        mAppScoreAdapter.replaceData(data);
    }
}
