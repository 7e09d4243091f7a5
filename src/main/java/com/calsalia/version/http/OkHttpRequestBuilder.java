/*
 * Collects a url and query parameters through chained calls and turns them into a GetRequest whose
 * url carries the parameters in insertion order. addParams creates a LinkedHashMap on first use,
 * while params replaces the whole map with the caller's own, so a later addParams writes into that
 * map. build parses and rebuilds the url only when at least one parameter is present; otherwise
 * the url goes through unchanged.
 */
package com.calsalia.version.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Builds a GET request; params are appended to the url as query parameters.
 */
public class OkHttpRequestBuilder implements Params {

    private String url;
    private Map<String, String> params;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OkHttpRequestBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public OkHttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public OkHttpRequest build() {
        String fullUrl = url;
        if (url != null && params != null && !params.isEmpty()) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                Exceptions.illegalArgument("url is not valid: %s", url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            fullUrl = urlBuilder.build().toString();
        }
        return new GetRequest(fullUrl, null, params, null, 0);
    }
}
