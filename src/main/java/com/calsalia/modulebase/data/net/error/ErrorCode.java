/*
 * Holds request error codes as plain string constants.
 */
package com.calsalia.modulebase.data.net.error;

/**
 * 请求错误常量
 */

public class ErrorCode {

    public static final String ES7008 = "ES7008";
}
