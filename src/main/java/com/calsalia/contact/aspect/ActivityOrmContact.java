/*
 * Maps the simple class name of the contact detail activity to a fixed string tag, filled once
 * when the class loads.
 */
package com.calsalia.contact.aspect;

import com.calsalia.contact.mvp.ui.activity.RContactDetailActivity;

import java.util.HashMap;
import java.util.Map;

class ActivityOrmContact {
    private static final Map<String, String> map = new HashMap<String, String>();

    static {
        map.put(RContactDetailActivity.class.getSimpleName(), "USERINFO");
    }


}
