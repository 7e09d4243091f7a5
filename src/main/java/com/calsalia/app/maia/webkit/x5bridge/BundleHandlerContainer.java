package com.calsalia.app.maia.webkit.x5bridge;

import com.calsalia.app.maia.webkit.IBridgehandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers other modules register for the web pages; each page that opens registers them with
 * its web view, under the names they were given.
 */
public class BundleHandlerContainer {

    private static final BundleHandlerContainer INSTANCE = new BundleHandlerContainer();

    private final Map<String, IBridgehandler> handlers = new HashMap<>();

    private BundleHandlerContainer() {
    }

    public static BundleHandlerContainer getInstance() {
        return INSTANCE;
    }

    public synchronized void registeHandler(String name, IBridgehandler handler) {
        if (name != null && handler != null) {
            handlers.put(name, handler);
        }
    }

    public synchronized Map<String, IBridgehandler> getRegisterHandler() {
        return new HashMap<>(handlers);
    }
}
