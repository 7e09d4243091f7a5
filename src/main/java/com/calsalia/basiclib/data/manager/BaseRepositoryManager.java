package com.calsalia.basiclib.data.manager;

import android.app.Application;

/**
 * Base of the repository managers; keeps the application they serve.
 */
public abstract class BaseRepositoryManager {
    protected final Application mApplication;

    protected BaseRepositoryManager(Application application) {
        this.mApplication = application;
    }
}
