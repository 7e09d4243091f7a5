/*
 * Handles the "/qrCode" path by starting a scan through the Scanner singleton. When the
 * BrowserScanResultHandlePolicy listener delivers a result, it is reported to the page's
 * JavaScript callback named by the "callback" query parameter. An empty result is sent as a
 * failure with empty data, and any other result is sent as a success.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.calsalia.modulebase.utils.scan.api.BrowserScanResultHandlePolicy;

import java.util.Map;

public class ScanHandler extends AbsBridgeHandler {
    private static final String PATH_QRCODE = "/qrCode";

    public ScanHandler(MaiaBrowserProviderImpl provider) {
        super(provider);
    }

    @Override
    void handleMessage(final Message message) {
        if (PATH_QRCODE.equals(message.getPath())) {
            Scanner.getInstance().scan(new BrowserScanResultHandlePolicy(new BrowserScanResultHandlePolicy.ScanResultListener() {
                @Override
                public void result(String scanResult) {
                    // The query map is read only when the result arrives, from the message the
                    // anonymous listener captured; if the map is null or empty, no callback is
                    // made.
                    Map<String, String> queryMap = message.getQueryMap();
                    if (queryMap != null && queryMap.size() > 0) {
                        String callback = queryMap.get("callback");
                        if (TextUtils.isEmpty(scanResult)) {
                            callJsWithFailureData(callback, "");
                        } else {
                            callJsWithSuccessData(callback, scanResult);
                        }
                    }
                }
            }));
        }
    }
}
