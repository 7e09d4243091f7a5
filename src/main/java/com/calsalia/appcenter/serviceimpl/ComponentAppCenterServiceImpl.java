/*
 * Supplies the app center screen through ComponentAppCenterService, returning a newly built
 * AppCenterFragment on each call to getAppCenterFragment.
 */
package com.calsalia.appcenter.serviceimpl;

import android.support.v4.app.Fragment;

import com.calsalia.appcenter.mvp.ui.fragment.AppCenterFragment;
import com.calsalia.modulebase.module.appcenter.ComponentAppCenterService;

public class ComponentAppCenterServiceImpl implements ComponentAppCenterService {

    @Override
    public Fragment getAppCenterFragment() {
        return new AppCenterFragment();
    }
}
