/*
 * Initialises and drives the RongCloud RCE IM layer: process start-up, feature-config sync, login,
 * logout, cache clearing and marking messages read. imInit runs at application start and fully
 * starts the task, provider, lifecycle and lock managers only when a feature config is already
 * cached; otherwise initRConfig starts them once the config has been synced from the server. The
 * static isLoginProcess flag carries the result of doLoginProcess between initRConfig and the
 * callback that recomputes it. The login and cache helpers branch on the same cached-config check.
 */
package cn.rongcloud.rce.im;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.ActivityLifecycleManager;
import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.RceLibMisc;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.lib.utils.RCEImageDownloader;
import cn.rongcloud.rce.lib.utils.SearchUtils;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.stetho.StethoConfig;

import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.calllib.RongCallClient;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.push.RongPushClient;

import java.util.List;

public class IMOptionUtil {
    /**
     * Written by initRConfig and by a runnable posted to the UI handler; read when initRConfig
     * returns.
     */
    private static boolean isLoginProcess = false;

    public static void imInit(final Application application) {
        String currentProcessName = SystemUtils.getCurProcessName(application);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // Crash uploads are enabled only in the main process, the one whose name equals the
        // package name.
        strategy.setUploadProcess(currentProcessName.equals(application.getApplicationInfo().packageName));
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false, strategy);
        StethoConfig.init(application);
        String packageName = application.getApplicationInfo().packageName;
        // Everything below runs only in the main process, so the app's other processes skip the IM
        // setup entirely.
        if (packageName.equals(SystemUtils.getCurProcessName(application))) {
            EABConfig config = new EABConfig.Builder()
                    .setAppServer(APIConstantNet.imAppServer)
                    .setMiPush(APIConstantNet.miAppId, APIConstantNet.miAppKey)
                    .enableHMS(true)
                    .imageDownloader(new RCEImageDownloader(application))
                    .build();
            if (config.isHmsPush()) RongPushClient.registerHWPush(application);
            // Mi push is registered only when both the id and the key are non-empty.
            if (!TextUtils.isEmpty(config.getMiAppId()) && !TextUtils.isEmpty(config.getMiAppkey()))
                RongPushClient.registerMiPush(application, config.getMiAppId(), config.getMiAppkey());

            //Setting Blink Server
            if (!TextUtils.isEmpty(config.getBlinkCmp()) && !TextUtils.isEmpty(config.getBlinkSniffer())) {
                // Both the CMP and sniffer values must be set; if either is missing, only an error
                // is logged and setEngineServerInfo is not called.
                RongCallClient.setEngineServerInfo(config.getBlinkCmp(), config.getBlinkSniffer());
            } else {
                RceLog.e("TAG", "Setting Blink server was not achieved");
            }
            // 初始化.
            TaskManager.init(application, config, null);

            // With a cached feature config the task, provider, lifecycle and lock managers start
            // now; without one, initRConfig starts them after its sync succeeds.
            if (FeatureConfigManager.getInstance().isExistCache()) {
                TaskManager.getInstance().initTasks();
                // rce 自定义插件化消息类型注册
                ProviderConfig.init(application.getApplicationContext());
                ActivityLifecycleManager.getInstance().init(application.getApplicationContext());
                LockManager.getInstance().init(application.getApplicationContext());
            }
            PortraitUtils.init(application);
            SearchUtils.init(application);

            BadgeHandler.init(application);

            RceLibMisc.setCustomPortraitGenerator(new CustomPortraitGenerator());
        }
    }
    /**
     * With a cached config the login check runs before the return, while the config is refreshed
     * in the background and the extension module is registered on success.
     */
    public static boolean initRConfig(final Application application) {
        if (FeatureConfigManager.getInstance().isExistCache()) {
            FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
                @Override
                public void onSuccess(ConfigInfo configInfo) {
                    ProviderConfig.registerRceExtensionModule();
                }

                @Override
                public void onFail(RceErrorCode error) {
                }
            });
            isLoginProcess = doLoginProcess();
        } else {
            // Without a cached config everything waits for the sync: on success tasks and
            // providers are initialised and the login check is posted; on failure a network-error
            // toast is shown on the UI thread.
            FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
                @Override
                public void onSuccess(ConfigInfo configInfo) {
                    TaskManager.getInstance().initTasks();
                    // rce 自定义插件化消息类型注册
                    ProviderConfig.init(application);
                    // Posting runs the check on the UI thread after initTasks and
                    // ProviderConfig.init in this callback have completed.
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isLoginProcess = doLoginProcess();
                        }
                    });
                    ActivityLifecycleManager.getInstance().init(application);
                    LockManager.getInstance().init(application);
                }

                @Override
                public void onFail(RceErrorCode error) {
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("网络错误，请稍后重试！");
                        }
                    });
                }
            });
        }
        // The posted check updates the flag only when the UI handler runs it, which can be after
        // this return, so callers may get the earlier value (false before any check has run).
        return isLoginProcess;
    }

    /**
     * True only when the cache is valid and the password-security value is non-zero; e.g. a valid
     * cache with pwdSecurity 0 gives false.
     */
    private static boolean doLoginProcess() {
        boolean isCacheValid = CacheTask.getInstance().isCacheValid();
        int pwdSecurity = CacheTask.getInstance().getPwdSecurity();
        return isCacheValid && pwdSecurity != 0;
    }

    public static void imLogin(String lxacount, String lxToken) {
        AuthTask.getInstance().login(lxacount, lxToken, LoginStatus.LOGIN_STATUS.online);
    }

    /**
     * With a cached config the account and token are ignored and the cached login is used;
     * otherwise a fresh online login is made with them.
     */
    public static void imLoginWithCache(String lxAccount, String lxToken) {
        if (FeatureConfigManager.getInstance().isExistCache()) {
            AuthTask.getInstance().loginWithCache();
        } else {
            AuthTask.getInstance().login(lxAccount, lxToken, LoginStatus.LOGIN_STATUS.online);
        }
    }

    /**
     * Does nothing when no feature config is cached.
     */
    public static void imLoginWithCache() {
        if (FeatureConfigManager.getInstance().isExistCache()) {
            AuthTask.getInstance().loginWithCache();
        }
    }

    public static void imClearCache() {
        CacheTask cacheTask = CacheTask.getInstance();
        // The cache is cleared only when a CacheTask exists and a feature config is cached.
        if (cacheTask != null) {
            if (FeatureConfigManager.getInstance().isExistCache()) {
               cacheTask.clearAllCache();
            }
        }
    }

    /**
     * Only success is forwarded; a null callback is accepted and simply not called.
     */
    public static void imLogout(final LogOutCallBack logOutCallBack) {
        AuthTask.getInstance().logout(new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                if (logOutCallBack != null) {
                    logOutCallBack.onTrueOnUiThread();
                }
            }
        });
    }

    /**
     * For each conversation of the four listed types, clears its unread status and, only after
     * that succeeds, sends a read receipt carrying the conversation's sent time; errors at either
     * step are ignored, so a failed clear sends no receipt.
     */
    public static void imMessageSetAllRead() {
        Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE};

        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        // These values are held in final locals so the inner callback can use them
                        // after the loop moves on.
                        final Conversation.ConversationType conversationType = conversation.getConversationType();
                        final String targetId = conversation.getTargetId();
                        final long sentTime = conversation.getSentTime();
                        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                RongIMClient.getInstance().sendReadReceiptMessage(conversationType, targetId, sentTime);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, conversationTypes);
    }


    /**
     * imLogout calls this only when logout reports success.
     */
    public interface LogOutCallBack {
        void onTrueOnUiThread();
    }

    public static void startGroupChat(Context context, String groupId, String groupName) {
    }

    public static void startP2PChat(Context context, String userId, String userName) {
    }

}
