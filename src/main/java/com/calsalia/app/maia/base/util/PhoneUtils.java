/*
 * Gets the device ID by first requesting READ_PHONE_STATE through PermissionProvider and, once
 * that one permission is granted, reading the ID from TelephonyManager; either kind of denial is
 * reported to the DeviceIdListener as onFails.
 */
package com.calsalia.app.maia.base.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.tbruyelle.rxpermissions2.Permission;

/**
 * 手机信息
 */

public class PhoneUtils {

    public interface DeviceIdListener {
        void onSuccess(String deviceId);

        void onFails();
    }

    public static void getDeviceId(final FragmentActivity act, final DeviceIdListener listener) {
        PermissionProvider.getInstance().reqPermissions(act, new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                // Only one permission is requested, so totalCount equals allowCount on that single
                // grant.
                if (totalCount == allowCount) {
                    TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
                    // Checks the permission again before the call; if it is not granted at this
                    // point, the listener hears nothing, neither success nor failure.
                    if (ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    @SuppressLint("MissingPermission") String deviceId = tm.getDeviceId();
                    listener.onSuccess(deviceId);
                }
            }

            @Override
            public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                // Both kinds of denial map to onFails; a permanent denial also triggers
                // PermissionProvider's settings dialog, because 1 equals 0 + 1.
                listener.onFails();
            }

            @Override
            public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) {
                listener.onFails();
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }
}
