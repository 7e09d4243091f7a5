/*
 * Registers the app center as a ConfigModule, but all three hooks leave the given application,
 * activity and fragment lifecycle lists unchanged, so nothing is added.
 */
package com.calsalia.appcenter;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.calsalia.basiclib.base.delegate.AppLifecycle;
import com.calsalia.basiclib.integration.ConfigModule;

import java.util.List;

/**
 * 应用模块AppLifecycle的实现类
 *
 */

public class AppCenterModule implements ConfigModule {

    @Override
    public void injectAppLifecycle(Context context, List<AppLifecycle> lifecycles) {

    }

    @Override
    public void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles) {

    }

    @Override
    public void injectFragmentLifecycle(Context context, List<FragmentManager.FragmentLifecycleCallbacks> lifecycles) {

    }
}
