package com.calsalia.modulebase.browser;

/**
 * A native method the page can call by name through the bridge. data is what the page sent;
 * function answers the page.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
