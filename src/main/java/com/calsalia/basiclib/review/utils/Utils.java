package com.calsalia.basiclib.review.utils;

import android.os.SystemClock;

/**
 * Click guard.
 */
public final class Utils {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    private Utils() {
    }

    /**
     * true when at least a second has passed since the last click it let through (so the click
     * should be handled); false for a repeated tap within that second.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
