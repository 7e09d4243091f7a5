/*
 * A contact component contract with a start method taking an activity and a refresh flag, plus a
 * contact fragment getter.
 */
package com.calsalia.modulebase.module.contact;

import android.app.Activity;
import android.support.v4.app.Fragment;

public interface ComponentContactService {

    void startContactIntentService(Activity context,boolean isRefresh);
    Fragment getContactFragment();
}
