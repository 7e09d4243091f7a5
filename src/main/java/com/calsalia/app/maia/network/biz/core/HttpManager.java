/*
 * A static entry point for issuing requests. init stores the application context and ApiService,
 * and each factory method then returns a new request object that shares them.
 */
package com.calsalia.app.maia.network.biz.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.request.DownloadRequest;
import com.calsalia.app.maia.network.biz.request.GetRequest;
import com.calsalia.app.maia.network.biz.request.IRequest;
import com.calsalia.app.maia.network.biz.request.PostRequest;
import com.calsalia.app.maia.network.biz.request.UploadRequest;

import java.io.File;

public class HttpManager {

    private static Context mContext;
    private static ApiService mApiService;

    private HttpManager(@NonNull ApiService service) {
        mApiService = service;
    }

    /**
     * Must run before any request method; calling it again replaces the shared context and service
     * for all later requests.
     */
    public static void init(@NonNull Context context, @NonNull ApiService service) {
        mContext = context.getApplicationContext();
        mApiService = service;
    }

    public static IRequest get() {
        checkInit();
        return new GetRequest(mContext, mApiService);
    }

    public static IRequest post() {
        checkInit();
        return new PostRequest(mContext, mApiService);
    }

    public static IRequest upload(HttpProgressListener listener) {
        checkInit();
        return new UploadRequest(mContext, mApiService, listener);
    }

    public static IRequest download(File destFileDir, HttpProgressListener listener) {
        checkInit();
        return new DownloadRequest(mContext, mApiService, destFileDir, listener);
    }

    /**
     * Only mContext is checked, so any request method called before init throws
     * IllegalArgumentException.
     */
    private static void checkInit() {
        if (mContext == null) {
            throw new IllegalArgumentException("Call the init method first to complete the initialization");
        }
    }

}
