package com.calsalia.modulebase.net.error.handler;

import com.calsalia.modulebase.data.net.HttpResponseBody;

/**
 * 错误处理
 */

public interface IErrorHandler {

    /**
     * 处理Response错误
     *
     * @param responseBody
     */
    void handle(HttpResponseBody responseBody);
}
