/*
 * Lets a request builder take parameters one pair or one map at a time, returning the builder for
 * chaining.
 */
package com.calsalia.version.http;

import java.util.Map;

public interface Params {
    OkHttpRequestBuilder addParams(String key, String val);

    OkHttpRequestBuilder params(Map<String, String> params);
}
