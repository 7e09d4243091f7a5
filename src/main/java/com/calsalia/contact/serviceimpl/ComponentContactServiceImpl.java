/*
 * Exposes the contact module to other modules: it hands out a new ContactFragment for display and
 * starts ContactIntentService with the isRefresh flag that picks full or incremental organization
 * sync.
 */
package com.calsalia.contact.serviceimpl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calsalia.contact.mvp.ui.fragment.ContactFragment;
import com.calsalia.contact.service.ContactIntentService;
import com.calsalia.modulebase.module.contact.ComponentContactService;

public class ComponentContactServiceImpl implements ComponentContactService {
    @Override
    public Fragment getContactFragment() {
        return ContactFragment.newInstance();
    }

    @Override
    public void startContactIntentService(Activity activity, boolean isRefresh) {
        // With a null activity nothing is started.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ContactIntentService.class);
        // The key must match the one onHandleIntent reads; when it is absent the service treats it
        // as false.
        intent.putExtra("isRefresh", isRefresh);
        activity.startService(intent);
    }

}
