package com.calsalia.modulebase.aspect;

import com.calsalia.basiclib.base.BaseApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

/**
 * Sends click events to the analytics service, for code paths that the click-track aspects do
 * not cover.
 */
public final class BuryStatisticsUtil {

    private BuryStatisticsUtil() {
    }

    /**
     * One event named by the label.
     */
    public static void onDynamicClick(String clickLabel) {
        ZhugeSDK.getInstance().track(BaseApplication.getInstance(), clickLabel);
    }

    /**
     * One event named by value, with the JSON object's fields as its properties.
     */
    public static void onClickTrackWithStringAndJson(String value, JSONObject extra) {
        ZhugeSDK.getInstance().track(BaseApplication.getInstance(), value, extra);
    }
}
