/*
 * Checks whether runtime permissions are held, and requests them through PermissionUtils with an
 * RxPermissions bound to a FragmentActivity, then reports the outcome to a PermissionListener.
 * requestPermission sends both kinds of refusal, plain and never-ask-again, to refused. refused
 * may first show a settings dialog built from a TipInfo, then calls permissionDenied. TipInfo only
 * carries the four dialog strings.
 */
package com.calsalia.ecloud.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.ecloud.rongcloud.ui.PermissionListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

/**
 * 运行时权限: checks and asks for permissions and reports the result to a PermissionListener.
 */
public class PermissionsUtil {

    /**
     * Text of the dialog that explains a refused permission and offers the app's settings.
     */
    public static class TipInfo {
        final String title;
        final String content;
        final String cancel;
        final String ensure;

        public TipInfo(String title, String content, String cancel, String ensure) {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }

    /**
     * Returns true only if every listed permission is granted; with no permissions given, the loop
     * does nothing and the result is true.
     */
    public static boolean allPermissionGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks Android for the permissions. When refused, showTip first explains why with tipInfo and
     * offers the settings screen; the listener hears denied either way.
     */
    public static void requestPermission(final Context context, final PermissionListener listener,
                                         final String[] permissions, final boolean showTip, final TipInfo tipInfo) {
        // RxPermissions needs a FragmentActivity, so any other context counts as a refusal at
        // once, without asking the system.
        if (!(context instanceof FragmentActivity)) {
            listener.permissionDenied(permissions);
            return;
        }
        // Both failure callbacks ignore the denied list, so the listener always receives the whole
        // requested array, even when only some permissions were refused.
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                listener.permissionGranted(permissions);
            }

            @Override
            public void onRequestPermissionFailure(List<String> denied) {
                refused(context, listener, permissions, showTip, tipInfo);
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> denied) {
                refused(context, listener, permissions, showTip, tipInfo);
            }
        }, new RxPermissions((FragmentActivity) context), permissions);
    }

    private static void refused(final Context context, PermissionListener listener, String[] permissions,
                                boolean showTip, TipInfo tipInfo) {
        // The dialog needs both showTip and a non-null tipInfo; otherwise the refusal is only
        // reported to the listener.
        if (showTip && tipInfo != null) {
            new AlertDialog.Builder(context)
                    .setTitle(tipInfo.title)
                    .setMessage(tipInfo.content)
                    .setNegativeButton(tipInfo.cancel, null)
                    .setPositiveButton(tipInfo.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's page in system settings, named by a package: URI,
                            // so the user can grant the permission there.
                            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName())));
                        }
                    })
                    .show();
        }
        // Runs right after show(), not after the user answers the dialog, so the listener hears of
        // the refusal while the dialog may still be up.
        listener.permissionDenied(permissions);
    }
}
