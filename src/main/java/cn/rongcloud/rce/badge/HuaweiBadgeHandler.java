package cn.rongcloud.rce.badge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import io.rong.common.RLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HuaweiBadgeHandler implements IBadgeHandler {
    private static final String TAG = HuaweiBadgeHandler.class.getSimpleName();
    private Context         context;
    private String          packageName;
    private String          launchClassName;
    private boolean isSupportedBade = false;
    /**
     * A single thread applies badge changes in submission order and off the caller's thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    HuaweiBadgeHandler(Context context) {
        this.context = context;
        try {
            packageName = context.getPackageName();
            // getLaunchIntentForPackage returns null when the app has no launcher activity; the
            // catch then leaves launchClassName null, which turns badges off.
            launchClassName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateBadgeCount(int count) {
        // Checked on every update, so a newer launcher is picked up later; once support is found
        // it stays on.
        checkIsSupportedByVersion();
        if (isSupportedBade) {
            ChangeBadgeRunnable changeBadgeRunnable = new ChangeBadgeRunnable(count);
            executorService.submit(changeBadgeRunnable);
        }
    }

    private void checkIsSupportedByVersion() {
        if (launchClassName == null) {
            isSupportedBade = false;
            return;
        }
        try {
            // Throws if this launcher package is absent; the flag then keeps its previous value.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.android.launcher", 0);
            if (packageInfo.versionCode >= 63025) {
                isSupportedBade = true;
            }
            RLog.d(TAG, "checkIsSupportedByVersion versionCode " + packageInfo.versionCode + " isSupportedBade: " + isSupportedBade);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ChangeBadgeRunnable implements Runnable {
        private int count;

        ChangeBadgeRunnable(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("package", packageName);
                bundle.putString("class", launchClassName);
                bundle.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
