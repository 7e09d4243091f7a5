/*
 * Two launch paths depend on whether feature configuration is already cached. With a cache, a
 * background refresh is started and the login step proceeds at once. Without one, a loading dialog
 * covers a blocking fetch whose success initializes tasks, providers, lifecycle tracking and
 * locking before the login step is posted. On failure it shows a toast and finishes. The login
 * step may first show the overlay-permission dialog, whose buttons and onActivityResult each
 * resume doLoginProcess.
 */
package cn.rongcloud.rce.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.rongcloud.rce.ActivityLifecycleManager;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.login.LoginActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

/**
 * Makes sure the feature configuration is available and, after an install or upgrade, may ask for
 * the overlay permission. Every path ends in finish(); doLoginProcess first opens the module's home
 * with a cached login, else its login screen.
 */
public class SplashActivity extends Activity {

    private final static String TAG = SplashActivity.class.getSimpleName();

    private LoadingDialog loadingDialog;

    /**
     * Stays true when no check is due, so doLoginProcess runs directly. It becomes false while the
     * overlay dialog is shown, and the dialog's buttons then drive the login instead.
     */
    boolean isPermissionGranted = true;

    /**
     * Matches the overlay-settings launch with its result in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = LoadingDialog.create(this);

        if (FeatureConfigManager.getInstance().isExistCache()) {
            RceLog.d(TAG, "Retrieve feature configurations from cache.");
            Log.d(TAG, "Retrieve feature configurations from cache.");
            // This refresh runs alongside the login below; a success only re-registers extension
            // modules, and a failure is ignored because cached configuration is already available.
            FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
                @Override
                public void onSuccess(ConfigInfo configInfo) {
                    //更新配置信息
                    ProviderConfig.registerRceExtensionModule();
                }

                @Override
                public void onFail(RceErrorCode errorCode) {

                }
            });
            // shouldCheckPermissions also stores the current version code, so the overlay prompt
            // appears at most once per install or upgrade.
            if (shouldCheckPermissions()) {
                isPermissionGranted = canDrawOverlay();
            }
            if (isPermissionGranted) {
                doLoginProcess();
            }
        } else {
            loadingDialog.show();
            FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
                @Override
                public void onSuccess(ConfigInfo configInfo) {
                    // Dismissal happens before task and provider setup, so setup runs without the
                    // dialog showing.
                    loadingDialog.dismiss();
                    RceLog.d(TAG, "Retrieving feature configurations was successful.");
                    Log.d(TAG, "Retrieving feature configurations was successful.");
                    //初始化UI或者其他操作
                    TaskManager.getInstance().initTasks();
                    ProviderConfig.init(SplashActivity.this.getApplicationContext());
                    // The permission check and navigation are posted to the UI handler, so the
                    // dialog and startActivity run on that handler's thread after setup has
                    // finished.
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (shouldCheckPermissions()) {
                                isPermissionGranted = canDrawOverlay();
                            }
                            if (isPermissionGranted) {
                                doLoginProcess();
                            }
                        }
                    });
                    //监听app 前后台切换  并解锁登录
                    ActivityLifecycleManager.getInstance().init(getApplicationContext());
                    LockManager.getInstance().init(getApplicationContext());
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    // Without any configuration the app cannot continue, so the screen closes
                    // instead of falling back to login.
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            RceLog.e(TAG, "Retrieving feature configurations fails.");
                            Log.e(TAG, "Retrieving feature configurations fails.");
                            Toast.makeText(SplashActivity.this, R.string.rce_network_error, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.d(TAG, "onDestroy");
        Log.d(TAG, "onDestroy");
        // Dismisses a dialog that may still be showing so it is not left attached to a closed
        // activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Cached credentials lead to a cache login and MainActivity; otherwise LoginActivity opens.
     * Either way the splash finishes, so Back does not return to it.
     */
    private void doLoginProcess() {
        if (CacheTask.getInstance().isCacheValid()) {
            AuthTask.getInstance().loginWithCache();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @TargetApi(23)
    private boolean canDrawOverlay() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // BUTTON1 is the deprecated alias of the positive button, so "settings" opens the
                // overlay page and "close" continues to login without the permission.
                if (i == DialogInterface.BUTTON1) {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    doLoginProcess();
                }
            }
        };
        // Returns true when overlay drawing is already allowed. Otherwise it shows a
        // non-cancelable dialog and returns false, leaving the listener to continue.
        if (!Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(String.format(getResources().getString(R.string.rce_allow_float_window_permission), Utils.getApplicationName(this)))
                    .setMessage(R.string.rce_float_window_permission_content)
                    .setPositiveButton(R.string.rce_me_setting, onClickListener)
                    .setNegativeButton(R.string.rce_close, onClickListener)
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Writes the current version to the cache before comparing. For example, cached -1 or 5 with
     * current 6 on API 23 or higher gives true, the next launch reads 6 and gets false, and any
     * device below API 23 always gets false.
     */
    private boolean shouldCheckPermissions() {
        int cachedVersionCode = CacheTask.getInstance().getVersionCode();
        int currentVersionCode = Utils.getVersionCode(this);
        CacheTask.getInstance().cacheVersionCode(currentVersionCode);
        RceLog.d(TAG, "cached:" + cachedVersionCode + "; current:" + currentVersionCode);
        Log.d(TAG, "cached:" + cachedVersionCode + "; current:" + currentVersionCode);
        return (cachedVersionCode == -1 || cachedVersionCode < currentVersionCode)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RceLog.d(TAG, "onActivityResult");
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Login continues whether or not the user granted the permission on the settings page.
        if (requestCode == REQUEST_CODE) {
            doLoginProcess();
        }
    }
}
