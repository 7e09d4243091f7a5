/*
 * Holds the constant key strings for the stored user token and user info entries.
 */
package com.calsalia.modulebase.utils.cache;

public final class CacheKey {
    /**用户token key*/
    public static final String KEY_SP_TOKEN="key_sp_token";
    /**用户info key*/
    public static final String KEY_SP_USETR_INFO="key_user_info";
}
