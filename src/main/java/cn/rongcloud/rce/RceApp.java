/*
 * Sets up the application. Every process gets the configuration-wrapped base context, crash
 * reporting and the debug inspector. Only the main process builds the EAB configuration, registers
 * push channels and the call engine server, and registers MomentTask before initializing
 * TaskManager. The task layer, providers, activity tracking and gesture lock start at launch only
 * when a feature config is already cached; login-status handling, portraits, search and the badge
 * start regardless.
 */
package cn.rongcloud.rce;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.RCEImageDownloader;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.stetho.StethoConfig;

import com.calsalia.basiclib.base.BaseApplication;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.calllib.RongCallClient;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utils.SystemUtils;
import io.rong.push.RongPushClient;

public class RceApp extends BaseApplication {
    private static String TAG = "RceApp";

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the context in attachBaseContext gives the whole Application the configuration
        // context before any resources are read.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcessName = SystemUtils.getCurProcessName(this);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reports are uploaded only from the main process, whose name equals the package
        // name. A secondary process such as "pkg:remote" records crashes without uploading them.
        strategy.setUploadProcess(currentProcessName.equals(getPackageName()));
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        StethoConfig.init(this);

        // Everything below runs only in the main process, so other processes skip push
        // registration and task setup.
        if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(this))) {
            EABConfig eabConfig = new EABConfig.Builder()
                    .setAppServer("http://203.0.113.1/api/")
                    .setMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
                    .enableHMS(true)
                    .imageDownloader(new RCEImageDownloader(this))
                    .build();
            if (eabConfig.isHmsPush()) {
                RongPushClient.registerHWPush(this);
            }
            // Mi push is registered only when both the app id and the key are non-empty.
            if (!TextUtils.isEmpty(eabConfig.getMiAppId()) && !TextUtils.isEmpty(eabConfig.getMiAppkey())) {
                RongPushClient.registerMiPush(this, eabConfig.getMiAppId(), eabConfig.getMiAppkey());
            }
            // 设置 Blink 的 cmp 与 sniffer 服务地址
            if (!TextUtils.isEmpty(eabConfig.getBlinkCmp()) && !TextUtils.isEmpty(eabConfig.getBlinkSniffer())) {
                RongCallClient.setEngineServerInfo(eabConfig.getBlinkCmp(), eabConfig.getBlinkSniffer());
            } else {
                // When either Blink value is missing, the call engine server is left unset and the
                // error is only logged.
                RceLog.e(TAG, "Setting Blink server was not achieved");
            }
            TaskManager.registerTask(MomentTask.getInstance());
            TaskManager.init(this, eabConfig, null);

            // Without a cached feature config, the tasks, providers, lifecycle tracking and lock
            // manager are not started here.
            if (FeatureConfigManager.getInstance().isExistCache()) {
                TaskManager.getInstance().initTasks();
                ProviderConfig.init(getApplicationContext());
                ActivityLifecycleManager.getInstance().init(getApplicationContext());
                //init手势密码管理器
                LockManager.getInstance().init(getApplicationContext());
            }

            new LoginStatusManager().init(this);
            PortraitUtils.init(this);
            SearchUtils.init(this);
            BadgeHandler.init(this);

        }

    }
}
