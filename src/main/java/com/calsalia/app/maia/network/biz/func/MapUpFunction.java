/*
 * Wraps an outgoing OkHttp request body in a ProgressRequestBody tied to the supplied
 * HttpProgressListener, as an RxJava mapping step, so writing the upload can report to that
 * listener.
 */
package com.calsalia.app.maia.network.biz.func;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.request.ProgressRequestBody;

import io.reactivex.functions.Function;

import okhttp3.RequestBody;

public class MapUpFunction implements Function<RequestBody, ProgressRequestBody> {

    private Context ctx;
    private HttpProgressListener progressListener;

    public MapUpFunction(Context context, HttpProgressListener listener) {
        ctx = context;
        progressListener = listener;
    }

    @Override
    public ProgressRequestBody apply(RequestBody requestBody) throws Exception {
        // Each call builds a fresh wrapper around the given body, and the same listener is reused
        // across calls.
        return new ProgressRequestBody(requestBody, progressListener);
    }
}
