/*
 * Checks for a newer app version in two steps: the version name is read on the calling thread, the
 * server is asked on TaskManager's background handler, and the answer goes to its UI handler,
 * where the dialog and the callback run. On the UI side the order matters: a failure goes only to
 * onFail, an answer that did not parse ends quietly, and a parsed answer may first raise the
 * forced-upgrade dialog and is then passed to onSuccess.
 */
package cn.rongcloud.rce.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.JsonElement;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * 检查更新: asks the app server whether a newer version than this one exists. A forced upgrade
 * is announced at once with a dialog whose only button starts the download; the callback (if
 * any) hears of any newer version, on the UI thread. Nothing is said when this is the newest.
 */
public class UpdateApp {

    public static void checkUpdate(final Activity activity, final Callback<AppVersionInfo> callback) {
        final String currentVersion = versionName(activity);
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                AppVersionInfo info = null;
                RceErrorCode error = null;
                try {
                    // The current version goes in the query encoded, so "1.2 beta" is sent as
                    // version=1.2%20beta and an unreadable name as an empty version=.
                    JsonElement result = RceHttpClient.get("app/latest?version=" + Uri.encode(currentVersion));
                    // A null or non-object reply leaves info null, which the UI step treats as no
                    // newer version, so the callback is not called at all.
                    if (result != null && result.isJsonObject()) {
                        info = RceHttpClient.GSON.fromJson(result, AppVersionInfo.class);
                    }
                } catch (RceHttpClient.RceException e) {
                    error = e.getErrorCode();
                }
                final AppVersionInfo newVersion = info;
                final RceErrorCode failure = error;
                TaskManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            if (callback != null) {
                                callback.onFail(failure);
                            }
                            return;
                        }
                        if (newVersion == null) {
                            return;
                        }
                        // A finishing activity has no window left for the dialog, so only the
                        // dialog is skipped and the callback still runs.
                        if (newVersion.getForceUpgrade() == 1 && !activity.isFinishing()) {
                            showForceUpgradeDialog(activity, newVersion);
                        }
                        if (callback != null) {
                            callback.onSuccess(newVersion);
                        }
                    }
                });
            }
        });
    }

    /**
     * Back and outside taps cannot dismiss this dialog; its one button starts UpdateService with
     * the download address.
     */
    private static void showForceUpgradeDialog(final Activity activity, final AppVersionInfo info) {
        new AlertDialog.Builder(activity)
                .setTitle(String.format(activity.getString(R.string.has_new_version), info.getVersionName()))
                .setMessage(info.getReleaseNote())
                .setCancelable(false)
                .setPositiveButton(R.string.rce_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateService.Builder.create(info.getDownloadUrl()).build(activity);
                    }
                })
                .show();
    }

    /**
     * Falls back to an empty string when the package or its version name is missing, so the
     * request is still sent.
     */
    private static String versionName(Activity activity) {
        try {
            String name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
