package com.calsalia.basiclib.data.net.exception;

/**
 * 异常的理由
 */
public enum ExceptionReasonEnum {
    /**
     * 解析异常.
     */
    PARSE_ERROR,

    /**
     * 网络异常.
     */
    BAD_NETWORK,

    /**
     * 连接错误.
     */
    CONNECT_ERROR,

    /**
     * 连接超时.
     */
    CONNECT_TIMEOUT,

    /**
     * 未知异常.
     */
    UNKNOWN_ERROR,
}
