/*
 * Sends a request to another host when it carries a baseUrlKey header that names an entry in the
 * shared map. Only the first header value is used. Only the scheme, host and port are replaced, so
 * the original path and query stay.
 */
package com.calsalia.basiclib.data.net.interceptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 改变一个接口的BaseUrl
 */
public class MoreBaseUrlInterceptor implements Interceptor {
    private final Map<String, String> baseUrlMap;

    public MoreBaseUrlInterceptor(Map<String, String> baseUrlMap) {
        this.baseUrlMap = baseUrlMap;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        HttpUrl oldHttpUrl = oldRequest.url();
        Request.Builder newRequestBuilder = oldRequest.newBuilder();
        List<String> baseUrlKeys = oldRequest.headers("baseUrlKey");
        if (baseUrlKeys != null && baseUrlKeys.size() > 0) {
            // 已使用，需要在此移除该 header
            newRequestBuilder.removeHeader("baseUrlKey");
            String baseUrlKey = baseUrlKeys.get(0);
            String baseUrl = baseUrlMap.get(baseUrlKey);

            // 未登记的 key 按原请求发出
            HttpUrl newBaseUrl = baseUrl == null ? null : HttpUrl.parse(baseUrl);
            if (newBaseUrl == null) {
                // An unknown key or an unparsable URL sends the original request unchanged, with
                // the baseUrlKey header still on it.
                return chain.proceed(oldRequest);
            }
            // Example: a mapped URL with scheme https, host b and port 9000 turns a request for
            // path /user/info into https on host b, port 9000, path /user/info. A mapped URL
            // without a port gets its scheme's default port.
            HttpUrl newFullUrl = oldHttpUrl
                    .newBuilder()
                    .scheme(newBaseUrl.scheme())
                    .host(newBaseUrl.host())
                    .port(newBaseUrl.port())
                    .build();

            return chain.proceed(newRequestBuilder
                    .url(newFullUrl)
                    .build());
        } else {
            return chain.proceed(oldRequest);
        }
    }

}
