/*
 * Supplies this module's conversation and contact fragments to callers of ComponentMessageService.
 */
package com.calsalia.ecloud.rongcloud.serviceimpl;

import android.support.v4.app.Fragment;

import com.calsalia.ecloud.rongcloud.ui.fragment.RContactFragment;
import com.calsalia.ecloud.rongcloud.ui.fragment.RMessageFragment;
import com.calsalia.modulebase.module.message.ComponentMessageService;

/**
 * {@link ComponentMessageService} 实现类
 */
public class ComponentMessageServiceImpl implements ComponentMessageService {

    /**
     * 获取会话fragment
     *
     * @return fragment
     */
    @Override
    public Fragment getMessageFragment() {
        // Creates a new fragment on each call, so two calls never return the same instance; the
        // same holds for the contact fragment below.
        return new RMessageFragment();
    }

    /**
     * 获取联系人fragment
     *
     * @return fragment
     */
    @Override
    public Fragment getRContactFragment() {
        return new RContactFragment();
    }
}
