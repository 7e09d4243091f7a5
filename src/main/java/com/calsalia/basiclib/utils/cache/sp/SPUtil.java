package com.calsalia.basiclib.utils.cache.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalia.basiclib.base.BaseApplication;


/**
 * SharedPreferences of the application by file name (the context keeps one per name). Writes are
 * applied asynchronously; a read right after a write sees the new value.
 */
public final class SPUtil {

    private final SharedPreferences sp;

    private SPUtil(String spName) {
        sp = BaseApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(String spName) {
        return new SPUtil(spName);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }
}
