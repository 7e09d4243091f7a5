package com.calsalia.ecloud.utils;

import com.calsalia.basiclib.utils.LogUtil;

/**
 * 记录丢失消息的日志
 */
public class DBLog {

    private static final String TAG = "DBLog";

    /**
     * Notes a message or file that could not be fetched, with its reason.
     */
    public static void writeLoseMesage(String message) {
        LogUtil.e(TAG, message);
    }
}
