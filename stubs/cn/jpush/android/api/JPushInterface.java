/* Stand-in for the JPush Android SDK (not served by any registry; vendor push service): no push
 * connection is made; calls are only logged. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init for " + context.getPackageName() + ": push service not available");
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        if (debugMode) {
            Log.d(TAG, "deleteAlias #" + sequence + ": no alias is bound");
        }
    }

    public static void cleanTags(Context context, int sequence) {
        if (debugMode) {
            Log.d(TAG, "cleanTags #" + sequence + ": no tag is bound");
        }
    }
}
