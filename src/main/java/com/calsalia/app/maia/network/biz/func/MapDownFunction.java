/*
 * Wraps a downloaded OkHttp response body in a ProgressResponseBody that carries the supplied
 * HttpProgressListener, as an RxJava mapping step, so that reading the body can report to that
 * listener.
 */
package com.calsalia.app.maia.network.biz.func;

import android.content.Context;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.network.biz.response.ProgressResponseBody;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

public class MapDownFunction implements Function<ResponseBody, ProgressResponseBody> {

    private Context ctx;
    private HttpProgressListener progressListener;

    public MapDownFunction(Context context, HttpProgressListener listener) {
        ctx = context;
        progressListener = listener;
    }

    @Override
    public ProgressResponseBody apply(ResponseBody responseBody) throws Exception {
        // The listener given at construction is shared by every body this function wraps.
        return new ProgressResponseBody(responseBody, progressListener);
    }
}
