package com.calsalia.workbench.serviceimpl;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.calsalia.modulebase.module.workbench.ComponentWorkBenchService;
import com.calsalia.workbench.mvp.ui.fragment.WorkListFragment;
import com.calsalia.workbench.mvp.ui.view.WorkQuickConfigDialog;

/**
 * Each call builds a new fragment or dialog; callers keep the instance they need again.
 */
public class ComponentWorkBenchServiceImpl implements ComponentWorkBenchService {

    @Override
    public Fragment getWorkbenchFragment() {
        return new WorkListFragment();
    }

    @Override
    public Dialog getLightAppQuickDialog(Context context) {
        return new WorkQuickConfigDialog(context);
    }
}
