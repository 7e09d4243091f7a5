/*
 * Implements every AppLifecycle hook with an empty body, so attaching, creating or terminating the
 * application runs no contact-specific work.
 */
package com.calsalia.contact.callbacks;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.basiclib.base.delegate.AppLifecycle;

public class ContactAppLifecycleImpl implements AppLifecycle {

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
