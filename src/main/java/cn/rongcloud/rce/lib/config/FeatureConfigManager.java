/*
 * FeatureConfigManager keeps one shared ConfigInfo and answers every getter from it, returning
 * false, null or 0 when there is none. syncConfigFromServer runs on TaskManager's background
 * handler and fetches "config/features". It stores the raw JSON in the preferences, then swaps the
 * in-memory copy, tells the task dispatcher and finally calls the callback. current() loads the
 * stored JSON on the first read after a start, so the getters work before any sync finishes. Both
 * the swap and current() lock this instance, so readers never see a half-loaded value.
 */
package cn.rongcloud.rce.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * The feature configuration: fetched from the app server, kept in the preferences so the next start
 * has it at once, and answered from memory. Without any configuration every feature is off.
 */
public class FeatureConfigManager {
    private static final String TAG = "FeatureConfigManager";
    private static final String PREF_NAME = "rce_feature_config";
    private static final String KEY_CONFIG = "config";
    /**
     * The instance is built when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final FeatureConfigManager INSTANCE = new FeatureConfigManager();

    public enum ConfigType {
        CONFIG_FRIEND,
        CONFIG_ORG_STRUCTURE,
        CONFIG_WATER_MARK_ENABLE,
        CONFIG_REGISTRATION,
        CONFIG_SMS_ENABLE,
        CONFIG_EMOTICON,
        CONFIG_PRIVACY,
        CONFIG_REDPACKET,
        CONFIG_VOIP,
        CONFIG_MOMENT
    }

    /**
     * This field is guarded by this instance's monitor. It is set by the sync or lazily by
     * current(), and it stays null until one of them succeeds.
     */
    private ConfigInfo configInfo;

    private FeatureConfigManager() {
    }

    public static FeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isExistCache() {
        return current() != null;
    }

    /**
     * Fetches the configuration on the background thread, keeps it, tells every task and then the
     * callback (on the background thread).
     */
    public void syncConfigFromServer(final Callback<ConfigInfo> callback) {
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                ConfigInfo info;
                try {
                    JsonElement result = RceHttpClient.get("config/features");
                    // Gson's syntax and shape errors are subclasses of JsonParseException, so they
                    // reach the same catch as the missing-features check below.
                    info = RceHttpClient.GSON.fromJson(result, ConfigInfo.class);
                    if (info == null || info.getFeatures() == null) {
                        // Thrown here so that a reply without "features" takes the same path as
                        // unparseable JSON: the caller gets RONG_SERVER_FAILURE and nothing is
                        // stored or replaced.
                        throw new JsonParseException("no features");
                    }
                    // The raw JSON is stored rather than the object, so current() can parse it
                    // with the same Gson on the next start. Because it is written only after the
                    // features check, the getters' unguarded getFeatures() calls rely on this.
                    preferences().edit().putString(KEY_CONFIG, result.toString()).apply();
                } catch (RceHttpClient.RceException e) {
                    RceLog.e(TAG, "sync config failed: " + e.getErrorCode());
                    if (callback != null) {
                        callback.onFail(e.getErrorCode());
                    }
                    // On any failure the earlier configuration, in memory and in the preferences,
                    // stays as it was.
                    return;
                } catch (JsonParseException e) {
                    if (callback != null) {
                        callback.onFail(cn.rongcloud.rce.lib.RceErrorCode.RONG_SERVER_FAILURE);
                    }
                    return;
                }
                // This uses the same monitor as the synchronized current(), so a reader gets
                // either the old object or the new one.
                synchronized (FeatureConfigManager.this) {
                    configInfo = info;
                }
                // Dispatch runs after the swap, so task listeners that call the getters already
                // see the new values.
                TaskManager.getInstance().getTaskDispatcher().dispatchRefreshFeatureConfig(info);
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    public boolean getFeature(ConfigType type) {
        ConfigInfo info = current();
        if (info == null) {
            return false;
        }
        // getFeatures() is not null-checked, which relies on the cache and the sync only keeping
        // configurations that have features.
        ConfigInfo.Feature feature = info.getFeatures().feature(type);
        return feature != null && feature.isEnable();
    }

    public boolean conferenceCallEnableAsStaff() {
        ConfigInfo info = current();
        return info != null && info.getFeatures().conferenceCallAsStaff();
    }

    public boolean conferenceCallEnableAsVisitor() {
        ConfigInfo info = current();
        return info != null && info.getFeatures().conferenceCallAsVisitor();
    }

    public String getFileTransferRobotId() {
        ConfigInfo info = current();
        return info == null ? null : info.getFeatures().getFileTransferRobotId();
    }

    public String getApprovalRobotId() {
        ConfigInfo info = current();
        return info == null ? null : info.getFeatures().getApprovalRobotId();
    }

    public int getPasswordSecurityLevel() {
        ConfigInfo info = current();
        return info == null ? 0 : info.getFeatures().getPasswordSecurityLevel();
    }

    public String getMomentUrl() {
        ConfigInfo info = current();
        // Returns null both without a configuration and when the configuration has no "moment"
        // object.
        return info == null || info.getFeatures().getMoment() == null ? null
                : info.getFeatures().getMoment().getServerAddress();
    }

    public String getQRCodeUrl() {
        ConfigInfo info = current();
        return info == null ? null : info.getFeatures().getQrCodeUrl();
    }

    public String getWorkUrl() {
        ConfigInfo info = current();
        return info == null ? null : info.getFeatures().getWorkUrl();
    }

    public ConfigInfo.RongIMInfo getRongIMInfo() {
        ConfigInfo info = current();
        return info == null ? null : info.getRongIMInfo();
    }

    private synchronized ConfigInfo current() {
        if (configInfo == null) {
            Context context = TaskManager.getInstance().getContext();
            // Without a context the preferences are not touched, and the field stays null.
            // current() then tries again on the next call.
            String cached = context == null ? null : preferences().getString(KEY_CONFIG, null);
            if (!TextUtils.isEmpty(cached)) {
                try {
                    configInfo = RceHttpClient.GSON.fromJson(cached, ConfigInfo.class);
                } catch (JsonParseException e) {
                    // A stored value that fails to parse is treated as no configuration. Since the
                    // field stays null, the stored JSON is read and parsed again on every call
                    // until a sync replaces it.
                    configInfo = null;
                }
            }
        }
        return configInfo;
    }

    private SharedPreferences preferences() {
        return TaskManager.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
