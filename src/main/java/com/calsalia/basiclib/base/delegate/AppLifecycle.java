package com.calsalia.basiclib.base.delegate;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Application lifecycle hooks that a module registers through ConfigModule.injectAppLifecycle;
 * BaseApplication calls them from its own attachBaseContext, onCreate and onTerminate.
 */
public interface AppLifecycle {
    void attachBaseContext(@NonNull Context base);

    void onCreate(@NonNull Application application);

    void onTerminate(@NonNull Application application);
}
