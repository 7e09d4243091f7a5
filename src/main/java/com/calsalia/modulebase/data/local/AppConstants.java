/*
 * Cache keys scoped per account; CACHE_PREFIX reads the stored account once, when the interface is
 * first initialized, and stays fixed afterwards.
 */
package com.calsalia.modulebase.data.local;

import com.calsalia.modulebase.data.userinfo.UserInfoManager;

public interface AppConstants {
    /**
     * 缓存前缀，按账号区分缓存
     */
    String CACHE_PREFIX = UserInfoManager.getTokenBean().getLxAccount() + "_";

    /**
     * banner数据
     */
    String CACHE_KEY_APP_CENTER_BANNER_LIST = AppConstants.CACHE_PREFIX + "banner_list";


}
