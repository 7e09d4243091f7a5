/*
 * Builder collects header and query parameters in insertion order, and intercept copies them onto
 * each outgoing request before passing it down the chain.
 */
package com.calsalia.app.maia.network.biz.core;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共参数拦截器：adds the common headers and url query parameters to every request. A header the
 * request already has is replaced; query parameters are appended.
 */
public class InjectParamsInterceptor implements Interceptor {

    /**
     * These are the builder's own maps, not copies, so adding to the builder after build also
     * changes this interceptor.
     */
    private final Map<String, String> mHeaderParams;
    private final Map<String, String> mUrlParams;

    private InjectParamsInterceptor(Builder builder) {
        mHeaderParams = builder.headerParams;
        mUrlParams = builder.urlParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
            // header replaces every value the request already had under that name.
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        // With no query parameters the url is left untouched.
        if (!mUrlParams.isEmpty()) {
            HttpUrl.Builder urlBuilder = request.url().newBuilder();
            for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
                // Appends and encodes even when the name already exists: /list?page=1 with token
                // "a b" becomes /list?page=1&token=a%20b.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            requestBuilder.url(urlBuilder.build());
        }
        return chain.proceed(requestBuilder.build());
    }

    public static class Builder {

        private final Map<String, String> headerParams = new LinkedHashMap<>();
        private final Map<String, String> urlParams = new LinkedHashMap<>();

        public Builder addParamsMapToHeader(Map<String, String> params) {
            // A key given twice keeps its later value, in its first position.
            headerParams.putAll(params);
            return this;
        }

        public Builder addUrlParamsMapToUrl(Map<String, String> params) {
            urlParams.putAll(params);
            return this;
        }

        public InjectParamsInterceptor build() {
            return new InjectParamsInterceptor(this);
        }
    }
}
