/*
 * Hosts AppCenterFragment in the fl_container layout, and adds it only when the activity is first
 * created.
 */
package com.calsalia.appcenter.mvp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calsalia.appcenter.R;
import com.calsalia.appcenter.mvp.ui.fragment.AppCenterFragment;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;

public class AppCenterActivity extends BaseMvpActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_center;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the FragmentManager, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_container,new AppCenterFragment());
            ft.commit();
        }
    }

}
