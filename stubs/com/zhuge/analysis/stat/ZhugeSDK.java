/* Stand-in for the Zhuge analytics SDK (not served by any registry; vendor service): nothing is
 * uploaded; once openLog() is called, each call is written to android.util.Log at the set level. */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private boolean logEnabled;
    private int logLevel = Log.INFO;
    private final Map<String, Long> trackStarts = new HashMap<>();

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void openLog() {
        logEnabled = true;
    }

    /** An android.util.Log priority (2 = VERBOSE ... 6 = ERROR). */
    public void setLogLevel(int level) {
        logLevel = Math.max(Log.VERBOSE, Math.min(level, Log.ASSERT));
    }

    private void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, message);
        }
    }

    public void setUploadURL(String url, String backupUrl) {
        log("upload url " + url + ", backup " + backupUrl);
    }

    public void init(Context context) {
        log("init");
    }

    public void initWithParam(Context context, ZhugeParam param) {
        log("init appKey=" + param.appKey + " channel=" + param.appChannel + " did=" + param.did);
    }

    public void identify(Context context, String uid, JSONObject properties) {
        log("identify " + uid + " " + properties);
    }

    public void setSuperProperty(JSONObject properties) {
        log("super properties " + properties);
    }

    public void track(Context context, String eventName) {
        log("track " + eventName);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    public synchronized void startTrack(String eventName) {
        trackStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void endTrack(String eventName, JSONObject properties) {
        Long start = trackStarts.remove(eventName);
        if (start != null) {
            log("track " + eventName + " " + (SystemClock.elapsedRealtime() - start) + "ms " + properties);
        }
    }
}
