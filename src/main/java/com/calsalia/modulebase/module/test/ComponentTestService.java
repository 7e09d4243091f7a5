/*
 * A contract for a component that supplies a single test fragment.
 */
package com.calsalia.modulebase.module.test;

import android.support.v4.app.Fragment;

public  interface ComponentTestService {

    Fragment getTestFragment();
}
