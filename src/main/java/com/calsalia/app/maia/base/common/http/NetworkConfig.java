package com.calsalia.app.maia.base.common.http;

/**
 * 网络配置
 */
public final class NetworkConfig {
    //最大重连次数
    public static final int MAX_RECONN_NUM = 2;

    //重连超时时间
    public static final int TIMEOUT_RECONN = 5;

    //连接超时时间
    public static final Long TIMEOUT_CONNECT = 30L;

    //读取超时时间
    public static final Long TIMEOUT_READ = 30L;

    //写入超时
    public static final Long TIMEOUT_WRITE = 30L;

    //缓存大小 50Mb
    public static final Long CACHE_SIZE = 1024 * 1024 * 50L;

    //请求成功码
    public static final String CODE_RESPONSE_SUCCEED = "0";
}
