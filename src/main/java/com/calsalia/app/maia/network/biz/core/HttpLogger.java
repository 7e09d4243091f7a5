/*
 * Sends each OkHttp logging line to the app's debug log, prefixed with TAG and a bar, for example
 * "HTTP|--> GET ...".
 */
package com.calsalia.app.maia.network.biz.core;

import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.util.LogUtils;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    /**
     * Log message prefix
     */
    private static final String TAG = "HTTP";

    @Override
    public void log(@NonNull String message) {
        LogUtils.d(TAG + "|" + message);
    }
}
