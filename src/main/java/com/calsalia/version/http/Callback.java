package com.calsalia.version.http;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a request run by {@link OkHttpUtils}. parseNetworkResponse runs on the network thread;
 * onResponse and onError are posted through the delivery executor (the main thread).
 */
public abstract class Callback<T> {

    /**
     * Download progress, 0..1 of total bytes. Does nothing unless overridden.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Turns a successful response into the result; an exception thrown here goes to onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
