package com.calsalia.basiclib.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.calsalia.basiclib.base.delegate.AppLifecycle;
import com.calsalia.basiclib.integration.ConfigModule;
import com.calsalia.basiclib.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application of every module. The modules are found through the manifest: each
 * {@code <meta-data android:name="<ConfigModule class>" android:value="ConfigModule"/>} of the
 * application names one ConfigModule. Their AppLifecycles are called from attachBaseContext,
 * onCreate and onTerminate; their activity callbacks are registered with the application, and
 * their fragment callbacks with the fragment manager of every FragmentActivity created.
 */
public class BaseApplication extends MultiDexApplication {

    private static final String TAG = "BaseApplication";
    private static final String MODULE_VALUE = "ConfigModule";

    private static BaseApplication instance;

    private final List<AppLifecycle> mAppLifecycles = new ArrayList<>();
    private final List<Application.ActivityLifecycleCallbacks> mActivityLifecycles = new ArrayList<>();
    private final List<FragmentManager.FragmentLifecycleCallbacks> mFragmentLifecycles = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        for (ConfigModule module : parseModules(base)) {
            module.injectAppLifecycle(base, mAppLifecycles);
            module.injectActivityLifecycle(base, mActivityLifecycles);
            module.injectFragmentLifecycle(base, mFragmentLifecycles);
        }
        for (AppLifecycle lifecycle : mAppLifecycles) {
            lifecycle.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BaseManagers.getAppManagers();
        for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycles) {
            registerActivityLifecycleCallbacks(callbacks);
        }
        if (!mFragmentLifecycles.isEmpty()) {
            registerActivityLifecycleCallbacks(mFragmentRegistrar);
        }
        for (AppLifecycle lifecycle : mAppLifecycles) {
            lifecycle.onCreate(this);
        }
    }

    /**
     * Hands the modules' fragment callbacks to each FragmentActivity's fragment manager, for its
     * nested fragments too.
     */
    private final Application.ActivityLifecycleCallbacks mFragmentRegistrar = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                for (FragmentManager.FragmentLifecycleCallbacks callbacks : mFragmentLifecycles) {
                    manager.registerFragmentLifecycleCallbacks(callbacks, true);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Only called on emulated processes; a real device kills the process without it.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycles) {
            unregisterActivityLifecycleCallbacks(callbacks);
        }
        for (AppLifecycle lifecycle : mAppLifecycles) {
            lifecycle.onTerminate(this);
        }
    }

    /**
     * The ConfigModules named in the manifest (in no fixed order). A class that cannot be created
     * is logged and left out, so one broken module does not stop the others.
     */
    private static List<ConfigModule> parseModules(Context context) {
        List<ConfigModule> modules = new ArrayList<>();
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "no application info: " + e.getMessage());
        }
        if (metaData == null) {
            return modules;
        }
        for (String key : metaData.keySet()) {
            if (!MODULE_VALUE.equals(metaData.get(key))) {
                continue;
            }
            try {
                Object module = Class.forName(key).newInstance();
                if (module instanceof ConfigModule) {
                    modules.add((ConfigModule) module);
                } else {
                    LogUtil.e(TAG, key + " is not a ConfigModule");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "cannot create " + key + ": " + e);
            }
        }
        return modules;
    }
}
