/*
 * Builds the table of JavaScript bridge handlers for one browser provider, keyed by the name a
 * page uses to address each handler. The constructor stores the provider first and then fills the
 * map, so every handler is created with that same provider and can reply to the page through it.
 */
package com.calsalia.appcenter.maia.browser;

import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.appcenter.maia.browser.handler.ContactsHandler;
import com.calsalia.appcenter.maia.browser.handler.DevicesBindingHandler;
import com.calsalia.appcenter.maia.browser.handler.MapHandler;
import com.calsalia.appcenter.maia.browser.handler.NativeHandler;
import com.calsalia.appcenter.maia.browser.handler.ScanHandler;
import com.calsalia.appcenter.maia.browser.handler.ScheduleHandler;
import com.calsalia.appcenter.maia.browser.handler.ShareHandler;
import com.calsalia.appcenter.maia.browser.handler.TokenHandler;
import com.calsalia.appcenter.maia.browser.handler.UserHandler;

import java.util.HashMap;
import java.util.Map;

public class JsBridgeHandlerProvider {

    private MaiaBrowserProviderImpl browser;

    /**
     * Filled once per instance by initHandlers; getHandlers hands out this same map, so changes a
     * caller makes to it show up here too.
     */
    private Map<String, IBridgehandler> HANDLERS;

    private static final String NAME_TOKEN = "token";
    private static final String NAME_USER = "user";
    private static final String NAME_SCAN = "scan";
    private static final String NAME_SHARE = "share";
    private static final String NAME_NAVIGATOR = "navigator";
    private static final String NAME_SELECTCONTACTS = "selectContacts";
    private static final String NAME_SCHEDULE = "schedule";
    private static final String NAME_MAP = "map";
    private static final String NAME_AUTOLOGIN = "autoLogin";

    public JsBridgeHandlerProvider(MaiaBrowserProviderImpl browser){
        this.browser = browser;
        initHandlers();
    }

    private void initHandlers() {
        HANDLERS = new HashMap<>();

        HANDLERS.put(NAME_TOKEN, new TokenHandler(browser));
        HANDLERS.put(NAME_USER, new UserHandler(browser));
        HANDLERS.put(NAME_SCAN, new ScanHandler(browser));
        HANDLERS.put(NAME_MAP, new MapHandler(browser));
        HANDLERS.put(NAME_SHARE, new ShareHandler(browser));
        HANDLERS.put(NAME_SCHEDULE, new ScheduleHandler(browser));
        // Page-facing names need not match class names: "navigator" is served by NativeHandler
        // and, below, "autoLogin" by DevicesBindingHandler.
        HANDLERS.put(NAME_NAVIGATOR, new NativeHandler(browser));
        HANDLERS.put(NAME_SELECTCONTACTS, new ContactsHandler(browser));
        HANDLERS.put(NAME_AUTOLOGIN, new DevicesBindingHandler(browser));
    }

    public Map<String, IBridgehandler> getHandlers() {
        return HANDLERS;
    }
}
