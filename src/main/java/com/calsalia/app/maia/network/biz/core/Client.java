/*
 * Builds the OkHttpClient that ApiServiceFactory uses, taking its settings from an HttpConfig.
 * These are timeouts in seconds, an optional disk cache, an interceptor that injects configured
 * headers and URL parameters, and optional network logging through HttpLogger. Only the
 * application context is kept, so holding a Client does not keep an activity alive.
 */
package com.calsalia.app.maia.network.biz.core;

import android.content.Context;
import android.os.Environment;

import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpLogLevel;
import com.calsalia.app.maia.network.common.config.NetworkConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class Client {

    private Context mContext;

    public Client(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 加入日志、缓存
     */

    public OkHttpClient createDefaultOkHttpClient(HttpConfig config) {
        boolean enableCache = config.cacheEnable;
        boolean enableLogger = config.loggerEnable;
        HttpLogLevel logLevel = config.logLevel;
        Map<String, String> headerParam = config.headerParams;
        Map<String, String> commonParams = config.params;

        // Config timeouts are treated as seconds; for example, timeOutConnect 15 gives a 15-second
        // connect timeout.
        OkHttpClient.Builder builder = getOkHttpBuilder(config.timeOutConnect, config.timeoutRead, config.timeoutWrite);

        // 缓存
        if (enableCache) {
            // This is the external storage path when storage is mounted, otherwise the app's
            // internal cache directory.
            File httpCacheFile = createDefaultCacheFile(mContext);
            // CACHE_SIZE is passed as the cache's maximum size in bytes.
            Cache cache = createCache(httpCacheFile, NetworkConfig.CACHE_SIZE);
            builder.cache(cache);
        }

        // 拦截
        InjectParamsInterceptor.Builder addParamBuilder = new InjectParamsInterceptor.Builder();
        if (headerParam != null && headerParam.size() > 0) {
            addParamBuilder.addParamsMapToHeader(headerParam);
        }
        if (commonParams != null && commonParams.size() > 0) {
            addParamBuilder.addUrlParamsMapToUrl(commonParams);
        }
        // The interceptor is always added, even when both maps are null or empty and nothing was
        // put into its builder.
        builder.addInterceptor(addParamBuilder.build());

        // 日志
        if (enableLogger) {
            // As a network interceptor, the logger runs after the application interceptors, so
            // logged requests already carry the injected headers and parameters.
            builder.addNetworkInterceptor(creatHttpLogging(logLevel));
        }

        return builder.build();
    }

    /**
     * http日志
     */
    private HttpLoggingInterceptor creatHttpLogging(HttpLogLevel logLevel) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // HttpLogLevel names must match HttpLoggingInterceptor.Level names (NONE, BASIC, HEADERS,
        // BODY); valueOf throws IllegalArgumentException on any other name.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(logLevel.name()));
        return httpLoggingInterceptor;
    }

    private OkHttpClient.Builder getOkHttpBuilder(long timeoutConnectSeconds,
                                                  long timeoutReadSeconds, long timeoutWriteSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutConnectSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutReadSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutWriteSeconds, TimeUnit.SECONDS);
        return builder;
    }

    private Cache createCache(File cacheFile, Long maxSize) {
        return new Cache(cacheFile, maxSize);
    }

    private File createDefaultCacheFile(Context context) {
        File cacheFile;
        // On mounted external storage, the cache directory is
        // <storage>/Android/data/<package>/cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath();
            cacheFile = new File(path, "Android/data/"
                    + context.getPackageName()
                    + "/cache");
        } else {
            cacheFile = context.getCacheDir();
        }
        return cacheFile;
    }

}
