package com.calsalia.app.maia.base.common.http;

/**
 * HTTP日志级别。Client maps each constant by name onto OkHttp's HttpLoggingInterceptor.Level, so
 * the names must stay the same as there.
 */
public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
