/*
 * Lazily created singleton that holds the current Activity; the nested holder class is initialised
 * by the JVM on the first getInstance call, which creates the instance once.
 */
package com.calsalia.modulebase.window;

import android.app.Activity;

public class FloatWindowActivityManager {
    /**
     * Kept until replaced by setCurrentActivity; null until first set.
     */
    private Activity currentActivity;

    public static FloatWindowActivityManager getInstance() {
        return FloatWindowActivityManager.Holder.INSTANCE;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private static class Holder {
        private static final FloatWindowActivityManager INSTANCE = new FloatWindowActivityManager();
    }
}
