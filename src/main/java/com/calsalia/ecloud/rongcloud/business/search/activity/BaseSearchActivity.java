/*
 * Base screen for search pages that holds a RecyclerView field, mContentView, for subclasses; its
 * BaseMvpActivity hooks are empty and getLayoutId returns 0.
 */
package com.calsalia.ecloud.rongcloud.business.search.activity;

import android.support.v7.widget.RecyclerView;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;

/**
 * 类名：BaseSearchActivity
 * 描述：基础搜索页面
 **/
public class BaseSearchActivity extends BaseMvpActivity {
    protected RecyclerView mContentView;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
