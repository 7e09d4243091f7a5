/*
 * Hooks this module into the app's configuration by adding one application lifecycle handler, a
 * MessageAppLifecycleImpl, to the shared list it is given, and nothing else.
 */
package com.calsalia.ecloud.rongcloud.utils;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.calsalia.basiclib.base.delegate.AppLifecycle;
import com.calsalia.basiclib.integration.ConfigModule;
import com.calsalia.ecloud.rongcloud.callbacks.MessageAppLifecycleImpl;

import java.util.List;

public class MessageConfigModule implements ConfigModule {

    @Override
    public void injectAppLifecycle(Context context, List<AppLifecycle> lifecycles) {
        // 向 Application 的生命周期中注入一些自定义逻辑
        lifecycles.add(new MessageAppLifecycleImpl());
    }

    /**
     * Leaves the list untouched, so this module adds no activity callbacks; the fragment hook
     * below does the same.
     */
    @Override
    public void injectActivityLifecycle(Context context, List<Application.ActivityLifecycleCallbacks> lifecycles) {
    }

    @Override
    public void injectFragmentLifecycle(Context context, List<FragmentManager.FragmentLifecycleCallbacks> lifecycles) {
    }
}
