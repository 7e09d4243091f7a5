/*
 * Security settings screen with two rows, one for the phone number and one for the password. Each
 * row opens a web page whose address is read from the configuration manager when tapped, using the
 * same extra arguments as the feedback row in SettingsActivity. SettingsActivity opens this screen
 * through the route path.
 */
package com.calsalia.ecloud.usercenter;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.ecloud.R;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.itemview.CustomItemView;

/**
 * SettingsActivity's safe-settings row builds this same path, so the two strings must stay equal.
 */
@Route(path = "/longfor/userCenter/SettingsSafeActivity")
public class SettingsSafeActivity extends BaseMvpActivity implements View.OnClickListener {
    private CustomItemView mSettingTelLayout;
    private CustomItemView mSettingPassLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        AppBar appBarLayout = (AppBar) findViewById(R.id.title_bar);
        appBarLayout.setTvTitleResource(getString(R.string.txt_safe_settings));
        appBarLayout.setIvBackResource(R.mipmap.base_bar_back);
        appBarLayout.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both ids must exist in activity_settings_safe; initData sets listeners on these views.
        mSettingTelLayout = (CustomItemView) findViewById(R.id.layout_setting_tel);
        mSettingPassLayout = (CustomItemView) findViewById(R.id.layout_setting_pass);
    }

    @Override
    protected void initData() {
        // Both rows share this activity as listener, and onClick tells them apart by view id.
        mSettingTelLayout.setOnClickListener(this);
        mSettingPassLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_safe;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_setting_tel:
                // The URL is fetched at tap time, so a configuration loaded after the screen
                // opened is still used.
                SchemeUtil.openCommonURI(this, ApiConfigurationManager.getInstance().getConfigurations().getConfig_phone_number(), "", "1", false);
                break;
            case R.id.layout_setting_pass:
                SchemeUtil.openCommonURI(this, ApiConfigurationManager.getInstance().getConfigurations().getConfig_login_pass(), "", "1", false);
                break;
            // Other ids are ignored.
            default:
                break;
        }
    }
}
