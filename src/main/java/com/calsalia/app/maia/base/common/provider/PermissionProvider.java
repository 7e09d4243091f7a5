/*
 * Requests runtime permissions through RxPermissions from one lazily created instance and reports
 * each outcome to a ReqPermissionsResult, along with running counts. reqPermissions resets the
 * counters on that shared instance, then subscribes to requestEach and sorts each result into one
 * of three kinds: granted, denied with rationale, or denied with no further prompt. If the
 * permission that completes the count is one of the third kind, it shows a confirm dialog whose
 * positive button opens the app's system settings page.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.util.DialogUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 权限申请
 */
public class PermissionProvider {

    private PermissionProvider() {
    }

    /**
     * Returns the holder's instance; the nested class loads on the first call, so class
     * initialization creates the single instance without explicit locking.
     */
    public static final PermissionProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final PermissionProvider INSTANCE = new PermissionProvider();
    }

    /**
     * Progress counters, reset at the start of each reqPermissions call and updated by its
     * subscription; they live on the single instance, so every caller shares them.
     */
    private int totalCount, allowCount, denyCount;

    public void reqPermissions(final FragmentActivity act, final ReqPermissionsResult result, String... permissions) {
        LogUtils.d("permission|" + permissions);
        // A null or empty list produces no subscription and no callbacks at all, not even one with
        // zero totals.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        allowCount = 0;
        denyCount = 0;
        // Example: with three permissions where two are granted and one is denied with rationale,
        // the counts end at allow 2, deny 1 and total 3.
        totalCount = permissions.length;
        RxPermissions rxPermissions = new RxPermissions(act);
        // requestEach emits one Permission per requested name, and the Consumer handles them in
        // the order they are emitted.
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        // Each counter is raised before its callback, so the counts the caller
                        // sees include the current permission.
                        if (permission.granted) {
                            allowCount++;
                            LogUtils.d(permission.name + " is granted.");
                            if (result != null) {
                                result.granted(permission, totalCount, allowCount, denyCount);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            denyCount++;
                            LogUtils.d(permission.name + " is denied. More info should be provided.");
                            if (result != null) {
                                result.denied(permission, totalCount, allowCount, denyCount);
                            }
                        } else {
                            denyCount++;
                            LogUtils.d(permission.name + " is denied. Never ask again");
                            if (result != null) {
                                result.deniedAlways(permission, totalCount, allowCount, denyCount);
                            }
                            // Example: two permissions, the first granted (allow 1) and the second
                            // denied for good (deny 1); 1+1 equals 2, so the dialog appears. If
                            // the permanent denial comes first, the check fails at that point and
                            // the later grant never reaches it.
                            if (totalCount == allowCount + denyCount) { //全部处理完毕，跳转至设置页
                                permissionsSetting(act);
                            }
                        }
                    }
                });
    }

    /**
     * The positive button opens ACTION_APPLICATION_DETAILS_SETTINGS, and the result returns to the
     * activity with REQUEST_PERMISSION_SETTING.
     */
    private void permissionsSetting(final Activity act) {
        confirmDialog(act, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package-scheme URI carrying the app's own package name selects this app's
                // details page.
                Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                intent.setData(uri);
                act.startActivityForResult(intent, BaseConstant.RequestCodeConstant.REQUEST_PERMISSION_SETTING);
            }
        });
    }

    private void confirmDialog(Activity activity, DialogInterface.OnClickListener positiveListener) {
        // The negative listener is null, so the cancel button only closes the dialog.
        DialogUtils.confirmDialog(activity, R.string.maia_base_permission_confirm_dialog_title, R.string.maia_base_permission_confirm_dialog_msg, positiveListener, null);
    }

    /**
     * Called once per permission, with the Permission and the counts as they stand after that
     * permission was tallied.
     */
    public interface ReqPermissionsResult {
        void granted(Permission permission, int totalCount, int allowCount, int denyCount);

        void denied(Permission permission, int totalCount, int allowCount, int denyCount);

        void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount);
    }

}
