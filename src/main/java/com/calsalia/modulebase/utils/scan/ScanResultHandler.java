/*
 * Singleton entry point for scan results: it drops null or empty text and passes the rest to the
 * policy currently held by Scanner, which falls back to a default.
 */
package com.calsalia.modulebase.utils.scan;

import android.text.TextUtils;

/**
 * @Desc 扫码结果处理类
 */
public class ScanResultHandler {
    public static ScanResultHandler instance() {
        return ScanResultHandler.Holder.INSTANCE;
    }

    public void handle( String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Scanner.getInstance().getResultHandlePolicy().handle(result);
    }

    private static class Holder {
        private static final ScanResultHandler INSTANCE = new ScanResultHandler();
    }
}
