/*
 * Implements the app lifecycle hooks with empty bodies, so this module does nothing on attach,
 * create or terminate.
 */
package com.calsalia.ecloud.rongcloud.callbacks;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.basiclib.base.delegate.AppLifecycle;

public class MessageAppLifecycleImpl implements AppLifecycle {
    @Override
    public void attachBaseContext(@NonNull Context base) {

    }

    @Override
    public void onCreate(@NonNull Application application) {
    }

    @Override
    public void onTerminate(@NonNull Application application) {
    }
}
