/*
 * Holds mutable settings for an HTTP client: shared headers and parameters, a base URL, cache and
 * logging switches, a log level and connect, read and write timeouts, with create() filling in
 * defaults.
 */
package com.calsalia.app.maia.base.common.http;

import java.util.Map;

public class HttpConfig {

    public Map<String, String> headerParams;
    public Map<String, String> params;
    public String baseUrl;
    public boolean cacheEnable;
    public boolean loggerEnable;
    public HttpLogLevel logLevel;

    public long timeOutConnect;
    public long timeoutRead;
    public long timeoutWrite;

    /**
     * Defaults are cache and logging off and the HEADERS log level; all three timeouts are unboxed
     * from NetworkConfig.TIMEOUT_CONNECT (30), while headerParams, params and baseUrl stay null.
     */
    public static HttpConfig create() {
        HttpConfig config = new HttpConfig();
        config.cacheEnable = false;
        config.loggerEnable = false;
        config.logLevel = HttpLogLevel.HEADERS;
        config.timeOutConnect = NetworkConfig.TIMEOUT_CONNECT;
        config.timeoutRead = NetworkConfig.TIMEOUT_CONNECT;
        config.timeoutWrite = NetworkConfig.TIMEOUT_CONNECT;
        return config;
    }
}
