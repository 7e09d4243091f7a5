package com.calsalia.modulebase.utils;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.calsalia.basiclib.base.delegate.AppLifecycle;
import com.calsalia.basiclib.integration.ConfigModule;
import com.calsalia.modulebase.callbacks.BaseAppLifecycleImpl;

import java.util.List;

/**
 * Registers the base module's app lifecycle callbacks, which set up the SDKs and the other
 * modules. It adds no activity or fragment lifecycle callbacks, so those hooks are left empty.
 */
public class BaseConfigModule implements ConfigModule {

    @Override
    public void injectAppLifecycle(Context context, List<AppLifecycle> lifecycles) {
        lifecycles.add(new BaseAppLifecycleImpl());
    }

    @Override
    public void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles) {

    }

    @Override
    public void injectFragmentLifecycle(Context context, List<FragmentManager.FragmentLifecycleCallbacks> lifecycles) {

    }
}
