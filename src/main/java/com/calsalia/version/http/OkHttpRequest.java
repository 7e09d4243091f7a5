package com.calsalia.version.http;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request: url, tag and headers go into the Request.Builder here; subclasses add the method.
 */
public abstract class OkHttpRequest {

    private final int id;

    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        // params are not kept: a GET already carries them in its url (see OkHttpRequestBuilder).
        this.id = id;

        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        builder.url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public Request generateRequest() {
        return buildRequest(buildRequestBody());
    }

    public int getId() {
        return id;
    }

    /**
     * Runs the request asynchronously; the result goes to callback.
     */
    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
