/*
 * Application subclass for the app center module; onCreate only defers to BaseApplication.
 */
package com.calsalia.appcenter;

import com.calsalia.basiclib.base.BaseApplication;

/**
 * 应用中心模块 Application
 *
 */
public class AppCenterApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
