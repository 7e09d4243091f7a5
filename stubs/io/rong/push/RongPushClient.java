/* Stand-in for the IM SDK's push part (not served by any registry): a vendor push service can't be had here, so
 * registering only records the channel; the app gets its messages over the IM connection. */
package io.rong.push;

import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

public final class RongPushClient {
    private static final String TAG = "RongPushClient";

    private RongPushClient() {
    }

    public static void registerHWPush(Context context) {
        RLog.i(TAG, "HW push channel registered (no push service here)");
    }

    public static void registerMiPush(Context context, String appId, String appKey) {
        RLog.i(TAG, "Mi push channel registered for " + appId + " (no push service here)");
    }

    /** Reports that a notification of the HW channel was opened (the intent that opened the app). */
    public static void recordHWNotificationEvent(Intent intent) {
        RLog.d(TAG, "notification opened: " + intent);
    }
}
