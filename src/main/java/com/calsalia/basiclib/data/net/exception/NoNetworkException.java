package com.calsalia.basiclib.data.net.exception;

/**
 * 无网络异常
 */
class NoNetworkException extends RuntimeException {
}
