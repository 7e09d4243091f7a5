/*
 * Sets up the analytics SDK from values read with AppUtils.readMetaData under fixed keys. It first
 * picks the upload endpoint from the environment key, then initialises the SDK with the app key,
 * the channel and an optional device id. Within initWithDid the endpoint is always set before
 * initWithParam runs. The remaining static methods pass logging switches straight to the SDK
 * singleton.
 */
package com.calsalia.app.maia.stats.biz.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calsalia.app.maia.base.util.AppUtils;
import com.zhuge.analysis.stat.ZhugeParam;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;

/**
 * 描述：统计分析Manager（天诘）
 */
public class StatisticsManager {
    /**
     * Both names are matched ignoring case, so "online" also selects the live endpoint. Any other
     * value, including null, selects the development endpoint.
     */
    private static final String ENV_ONLINE = "ONLINE"; // 线上环境
    private static final String ENV_TEST = "TEST";  // 测试环境

    private static final String ONLINE_URL = "https://datain.stats.example/APIPOOL";
    private static final String TEST_URL = "https://dataintest.stats.example/APIPOOL";
    private static final String DEV_URL = "https://dataindev.stats.example/APIPOOL";

    private StatisticsManager() {
    }

    /**
     * 使用设备id进行初始化
     *
     * @param context Context
     * @param did     设备id（默认自动生成，不用上送）
     */
    public static void initWithDid(@NonNull Context context, String did) {
        // 设置上传域名
        String env = (String) AppUtils.readMetaData(context, "MAIA_STATISTICS_ENV");
        setUploadUrl(env); // 需要代码动态设置环境，因为环境有DEV/TEST/ONLINE之分

        // The casts assume these keys hold strings. A key that is absent gives null, and that null
        // is passed to the builder unchanged.
        String appKey = (String) AppUtils.readMetaData(context, "MAIA_STATISTICS_APP_KEY");
        String channel = (String) AppUtils.readMetaData(context, "MAIA_STATISTICS_CHANNEL");

        ZhugeParam.Builder builder = new ZhugeParam.Builder()
                .appKey(appKey)
                .appChannel(channel);

        // A null or empty did leaves the builder's device id unset. init relies on this by passing
        // null.
        if (!TextUtils.isEmpty(did)) {
            builder.did(did);
        }

        ZhugeSDK.getInstance().initWithParam(context, builder.build());
    }

    /**
     * 使用默认did进行初始化
     *
     * @param context Context
     */
    public static void init(@NonNull Context context) {
        initWithDid(context, null);
    }

    /**
     * 设置上传url
     *
     * @param env 环境
     */
    private static void setUploadUrl(String env) {
        if (ENV_ONLINE.equalsIgnoreCase(env)) {
            // The first argument is the endpoint with File.separator appended, which is "/" on
            // Android; the second is the bare endpoint.
            ZhugeSDK.getInstance().setUploadURL(ONLINE_URL + File.separator, ONLINE_URL);
        } else if (ENV_TEST.equalsIgnoreCase(env)) {
            ZhugeSDK.getInstance().setUploadURL(TEST_URL + File.separator, TEST_URL);
        } else {
            ZhugeSDK.getInstance().setUploadURL(DEV_URL + File.separator, DEV_URL);
        }
    }

    /**
     * 是否打印Log
     */
    public static void openLog() {
        ZhugeSDK.getInstance().openLog();
    }

    /**
     * 设置Logger输出等级
     */
    public static void setLogLevel(int level) {
        // level is forwarded as is, with no range check here.
        ZhugeSDK.getInstance().setLogLevel(level);
    }
}
