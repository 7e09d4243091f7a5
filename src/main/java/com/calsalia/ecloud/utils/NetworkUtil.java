/*
 * Both public methods read the active network through activeNetwork. isNetworkAvaliable uses the
 * caller's context and getNetworkType uses the application's. Both treat a missing manager or a
 * missing network as offline.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calsalia.basiclib.base.BaseApplication;

/**
 * 网络状态工具
 */
public class NetworkUtil {

    public static boolean isNetworkAvaliable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The kind of the connected network: "wifi", "mobile", "other", or "none" when offline.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(BaseApplication.getInstance());
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Any other connection type, such as ethernet or bluetooth, ends up here.
                return "other";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
