/*
 * Service contract with one method that hands callers a support-library Fragment for the work
 * circle.
 */
package com.calsalia.modulebase.module.workcircle;

import android.support.v4.app.Fragment;

public interface ComponentWorkCircleService {

    Fragment getWorkCircleFragment();

}
