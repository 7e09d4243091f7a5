/*
 * Turns a scanned code into URL-encoded text and passes it to the listener given at construction.
 * An empty or null result is passed on as an empty string, and with no listener the result is
 * dropped.
 */
package com.calsalia.modulebase.utils.scan.api;

import android.text.TextUtils;

import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.modulebase.utils.scan.ScanResultHandlePolicy;

public class BrowserScanResultHandlePolicy implements ScanResultHandlePolicy {

    private ScanResultListener listener;

    public BrowserScanResultHandlePolicy(ScanResultListener listener) {
        this.listener = listener;
    }

    public interface ScanResultListener {
        void result(String result);
    }

    @Override
    public void handle(String result) {
        String data = "";
        if (!TextUtils.isEmpty(result)) {
            data = EncodeUtils.urlEncode(result);
        }
        if (listener != null)
            listener.result(data);
    }
}
