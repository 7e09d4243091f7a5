/*
 * Checks a set of runtime permissions through RxPermissions, asks the user only for those not yet
 * granted, and reports one outcome through the RequestPermission callback. requestPermission drops
 * permissions that are already granted and reports success at once if none remain. Otherwise it
 * subscribes to requestEach and sorts the results into denied and never-ask-again lists. The other
 * static methods each fix a permission set for a common feature and pass it to requestPermission.
 */
package com.calsalia.basiclib.utils;

import android.Manifest;
import android.annotation.SuppressLint;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {


    private static final String TAG = "Permission";

    /**
     * Throws even when invoked through reflection, so the class is used only through its static
     * methods.
     */
    private PermissionUtils() {
        throw new IllegalStateException("you can't instantiate me.");
    }



    @SuppressLint("CheckResult")
    public static void requestPermission(final RequestPermission requestPermission, RxPermissions rxPermissions, final String... permissions) {
        // Empty or null input returns before the callback check, so no callback runs and a null
        // callback is not rejected in this case.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (requestPermission == null) {
            throw new IllegalArgumentException("RequestPermission can't be null.");
        }

        List<String> chekPermission = new ArrayList<>();

        // Only permissions not yet granted are requested; if all are granted, success is reported
        // synchronously and no dialog is shown.
        for (String permission : permissions) {
            boolean permissionGranted = rxPermissions.isGranted(permission);
                if (!permissionGranted) {
                    chekPermission.add(permission);
                }
            }

        if(chekPermission.isEmpty()) {
                requestPermission.onRequestPermissionSuccess();
            } else {
                // The buffer size is the full input length, never less than the number requested,
                // so the results of one request are not split across lists.
                rxPermissions
                        .requestEach(chekPermission.toArray(new String[chekPermission.size()]))
                        .buffer(permissions.length)
                        .subscribe(new Consumer<List<Permission>>() {
                            @Override
                            public void accept(List<Permission> permissionList) {
                                List<String> deniedPermission = new ArrayList<>();
                                List<String> forbiddenPermission = new ArrayList<>();
                                for (Permission p : permissionList) {
                                    if (!p.granted) {
                                        if (p.shouldShowRequestPermissionRationale) {
                                            // Denied permission without ask never again
                                            deniedPermission.add(p.name);
                                        } else {
                                            // Denied permission with ask never again
                                            // Need to go to the settings
                                            forbiddenPermission.add(p.name);
                                        }
                                    }
                                }

                                // A never-ask-again denial takes priority: with CAMERA blocked for
                                // good and storage only denied, just
                                // onRequestPermissionFailureWithNeverAskAgain([CAMERA]) is called
                                // and the denied list is not reported.
                                if (forbiddenPermission.size() > 0) {
                                    LogUtil.d(TAG, "Request permissions failure with never ask again.");
                                    //forbiddenPermission 禁止的权限
                                    requestPermission.onRequestPermissionFailureWithNeverAskAgain(forbiddenPermission);
                                } else if (deniedPermission.size() > 0) {
                                    LogUtil.d(TAG, "Request permissions failure.");
                                    //deniedPermission 拒绝的权限
                                    requestPermission.onRequestPermissionFailure(deniedPermission);
                                }
                                // Exactly one callback fires per result list, and success only
                                // when neither list has an entry.
                                if (deniedPermission.size() == 0 && forbiddenPermission.size() == 0) {
                                    LogUtil.d(TAG, "Request permissions success.");
                                    requestPermission.onRequestPermissionSuccess();
                                }
                            }
                        });
            }

    }


    /**
     * Requests storage write together with camera, so success means both are granted.
     */
    public static void launchCamera(PermissionUtils.RequestPermission requestPermission,RxPermissions rxPermissions) {
        PermissionUtils.requestPermission(requestPermission,rxPermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }



    public static void externrealStorage(PermissionUtils.RequestPermission requestPermission,RxPermissions rxPermissions) {
        PermissionUtils.requestPermission(requestPermission,rxPermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void callPhone(PermissionUtils.RequestPermission requestPermission,RxPermissions rxPermissions) {
        PermissionUtils.requestPermission(requestPermission,rxPermissions, Manifest.permission.CALL_PHONE);
    }
    public static void location(PermissionUtils.RequestPermission requestPermission,RxPermissions rxPermissions) {
        // Fine and coarse location are requested together; a failure callback lists only the ones
        // that were refused.
        PermissionUtils.requestPermission(requestPermission,rxPermissions, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);

    }
    public static void readPhonestate(PermissionUtils.RequestPermission requestPermission,RxPermissions rxPermissions) {
        PermissionUtils.requestPermission(requestPermission,rxPermissions, Manifest.permission.READ_PHONE_STATE);
    }
    /**
     * Receives the single outcome of a request; the failure lists carry the names of the refused
     * permissions as passed in.
     */
    public interface RequestPermission {
        void onRequestPermissionSuccess();
        void onRequestPermissionFailure(List<String> permissions);
        void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions);
    }

}
