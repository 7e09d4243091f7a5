/*
 * A message component contract whose two fragment getters back the message and contact tabs in
 * HomeFragmentUtil.
 */
package com.calsalia.modulebase.module.message;

import android.support.v4.app.Fragment;

public  interface ComponentMessageService {
    Fragment getMessageFragment();

    Fragment getRContactFragment();
}
