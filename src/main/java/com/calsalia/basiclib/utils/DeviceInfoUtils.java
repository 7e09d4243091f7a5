/*
 * Collects device and app facts as simple values: the storage root, the screen size in pixels,
 * connectivity via NetWorkUtils, a network type label, the app version name and a random
 * per-install id. The methods are independent and share no state except the preferences file that
 * getUUID reads and writes.
 */
package com.calsalia.basiclib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calsalia.basiclib.utils.network.NetWorkUtils;

import java.util.UUID;

/**
 * Device facts: storage root, screen size, network, app version and a per-install device id.
 */
public final class DeviceInfoUtils {

    /**
     * Changing either name makes every install generate a new id, because the stored one is no
     * longer found.
     */
    private static final String SP_DEVICE = "sp_device_info";
    private static final String KEY_UUID = "device_uuid";

    private DeviceInfoUtils() {
    }

    /**
     * Root of the shared external storage.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isConnected(Context context) {
        return NetWorkUtils.isNetworkConnected(context);
    }

    /**
     * A random UUID made on first use and kept in the app's preferences, so it stays the same
     * until the app data is cleared.
     */
    public static synchronized String getUUID(Context context) {
        // The class lock keeps two concurrent first calls from each generating a different id.
        // apply saves in the background, but later reads in this process see the value at once.
        SharedPreferences sp = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "MOBILE" (other mobile kinds) or "NONE" without a connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any other connected type goes to the subtype switch, whose default answers "MOBILE".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Subtypes are TelephonyManager codes. For example, HSPAP gives "3G" and LTE, the only 4G
        // case, gives "4G". Unlisted or unknown codes give "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "MOBILE";
        }
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks only for the basic package info; versionName is null when the manifest
            // sets none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package manager cannot find this package name.
            return "";
        }
    }
}
