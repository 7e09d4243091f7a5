/*
 * Base for bridge handlers that answer JavaScript calls. handler drops a null message with a log
 * line and otherwise passes it to the subclass's handleMessage. The helpers send a reply to a
 * named JavaScript callback through the shared browser provider. The reply is either a ready JSON
 * string or a success or failure payload built by BrowserData.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.appcenter.maia.browser.bean.BrowserData;
import com.calsalia.basiclib.utils.LogUtil;

public abstract class AbsBridgeHandler implements IBridgehandler {
    protected static final String TAG = "Browser";
    protected static final String CALLBACK = "callback";

    protected MaiaBrowserProviderImpl browser;

    protected AbsBridgeHandler(MaiaBrowserProviderImpl browser) {
        this.browser = browser;
    }

    @Override
    public void handler(Message message) {
        if(message == null) {
            LogUtil.e(TAG, "message is null.");
            return;
        }
        handleMessage(message);
    }

    /**
     * Package-private, so only handlers in this package can implement it; the message it receives
     * is never null.
     */
    abstract void handleMessage(Message message);

    protected void callJsWithSuccessJsonData(String callBackMethod, String result) {
        // A null or empty JSON result sends nothing, so the page receives no callback.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        browser.callJs(callBackMethod, result);
    }

    protected void callJsWithSuccessData(String callBackMethod, String msg) {
        String result = BrowserData.generateSuccessData(msg).toString();
        browser.callJs(callBackMethod, result);
    }

    protected void callJsWithFailureData(String callBackMethod, String msg) {
        String result = BrowserData.generateFailureData(msg).toString();
        browser.callJs(callBackMethod, result);
    }

}
