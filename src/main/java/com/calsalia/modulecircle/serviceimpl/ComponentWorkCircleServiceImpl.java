package com.calsalia.modulecircle.serviceimpl;

import android.support.v4.app.Fragment;

import com.calsalia.modulebase.module.workcircle.ComponentWorkCircleService;
import com.calsalia.modulecircle.mvp.fragment.CircleFragment;

public class ComponentWorkCircleServiceImpl implements ComponentWorkCircleService {
    /**
     * Each call builds a new CircleFragment; nothing is cached, so every caller gets its own
     * instance.
     */
    @Override
    public Fragment getWorkCircleFragment() {
        CircleFragment tFragment = new CircleFragment();
        return tFragment;
    }
}
