/*
 * Settings for the log manager: the app key, and the set of log types not stored locally. Builder
 * collects both, and build passes them to the private constructor, after which the config only
 * reads them.
 */
package com.calsalia.log.db;

import java.util.HashSet;
import java.util.Set;

/**
 * 日志统计配置: 应用标识和不需要缓存到本地的日志类型
 */
public class LogCountConfig {

    private final String appKey;
    private final Set<Integer> ignoreCacheTypes;

    private LogCountConfig(Builder builder) {
        this.appKey = builder.appKey;
        // The builder's set itself is kept, not a copy, so types added to the same builder later
        // also appear in configs built from it earlier.
        this.ignoreCacheTypes = builder.ignoreCacheTypes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Null or empty when setAppkey was never called; baseLog then falls back to a default key.
     */
    String getAppKey() {
        return appKey;
    }

    /**
     * 该类型的日志是否不写入本地缓存
     */
    boolean isIgnoreCache(int logType) {
        return ignoreCacheTypes.contains(logType);
    }

    public static class Builder {
        private String appKey;
        private final Set<Integer> ignoreCacheTypes = new HashSet<>();

        public Builder addIgnoreCacheType(int logType) {
            // It is a set, so adding the same type twice has no extra effect.
            ignoreCacheTypes.add(logType);
            return this;
        }

        public Builder setAppkey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public LogCountConfig build() {
            return new LogCountConfig(this);
        }
    }
}
