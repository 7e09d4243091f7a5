package com.calsalia.modulebase.browser;

/**
 * Carries an answer across the bridge: from native to the page's callback, or from a page handler
 * back to native.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
