/*
 * Runs OkHttp requests asynchronously on one shared, lazily created client and hands each outcome
 * back to the Android main thread. execute enqueues the call, and OkHttp's background callback
 * either parses the response through the caller's Callback or turns cancellation, a non-2xx code
 * or any parsing exception into an error. Both paths end in a Runnable posted through mDelivery,
 * so the caller's onResponse and onError run on the main looper.
 */
package com.calsalia.version.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Shared OkHttpClient; results are delivered on the main thread.
 */
public class OkHttpUtils {

    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread sees a
     * partly built instance.
     */
    private static volatile OkHttpUtils sInstance;

    private final OkHttpClient mOkHttpClient;
    private final Executor mDelivery;

    private OkHttpUtils() {
        // Every request shares these limits: 15 seconds to connect and 60 seconds to read.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // The Handler is bound to the main looper explicitly, so the singleton can be created from
        // any thread and still deliver on the main one.
        final Handler handler = new Handler(Looper.getMainLooper());
        mDelivery = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public static OkHttpUtils getInstance() {
        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two threads that both saw null from creating two clients.
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Static and independent of the singleton: each call gives a fresh builder with no url or
     * parameters.
     */
    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder();
    }

    public Executor getDelivery() {
        return mDelivery;
    }

    public <T> void execute(final OkHttpRequest request, final Callback<T> callback) {
        // The id is read once here so every path of this call reports the same id back to the
        // callback.
        final int id = request.getId();
        mOkHttpClient.newCall(request.generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived is still reported as an error,
                    // not parsed.
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled!"), callback, id);
                        return;
                    }
                    // isSuccessful means a code from 200 to 299; a 404, for example, becomes
                    // IOException "request failed, response's code is : 404".
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed, response's code is : "
                                + response.code()), callback, id);
                        return;
                    }
                    // Parsing runs on OkHttp's worker thread, not the main one; anything it throws
                    // is caught below and delivered as an error.
                    T result = callback.parseNetworkResponse(response, id);
                    sendSuccessResult(result, callback, id);
                } catch (Exception e) {
                    sendFailResult(call, e, callback, id);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns above.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResult(final Call call, final Exception e, final Callback<?> callback, final int id) {
        // The error is logged at once on the calling thread; only the callback is deferred to the
        // main thread.
        L.e(e.toString());
        mDelivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private <T> void sendSuccessResult(final T result, final Callback<T> callback, final int id) {
        mDelivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
            }
        });
    }
}
