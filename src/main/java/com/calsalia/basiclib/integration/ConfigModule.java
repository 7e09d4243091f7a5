/*
 * Contract for modules that add lifecycle callbacks: each method receives a Context and a list of
 * activity, fragment or application lifecycle callbacks to append to.
 */
package com.calsalia.basiclib.integration;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.calsalia.basiclib.base.delegate.AppLifecycle;

import java.util.List;

public interface ConfigModule {
    void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles);

    void injectFragmentLifecycle(Context context, List<FragmentManager.FragmentLifecycleCallbacks> lifecycles);

    void injectAppLifecycle(Context context, List<AppLifecycle> lifecycles);

}
