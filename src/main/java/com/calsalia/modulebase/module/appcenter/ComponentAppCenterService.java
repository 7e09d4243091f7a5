/*
 * A contract a component implements so the home screen can get its app center fragment through the
 * Router.
 */
package com.calsalia.modulebase.module.appcenter;

import android.support.v4.app.Fragment;

public  interface ComponentAppCenterService {

    Fragment getAppCenterFragment();
}
