package com.calsalia.app.maia.network.common.config;

/**
 * 网络配置
 */
public final class NetworkConfig {

    //缓存大小 50Mb
    public static final Long CACHE_SIZE = 1024 * 1024 * 50L;
}
