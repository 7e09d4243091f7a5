/*
 * Strategy that receives a scanned result string and decides how to act on it.
 */
package com.calsalia.modulebase.utils.scan;

/**
 * @Desc 扫码结果处理策略
 */
public interface ScanResultHandlePolicy {

    void handle( String result);

}
