/*
 * Exposes the JavaScript bridge service under the route "/browser/Provider" and binds it to one
 * Activity. instance must be called first. It stores the Activity, looks up JsBridgeService and
 * registers this module's handlers. After that, openPage and callJs forward to that service with
 * the stored Activity.
 */
package com.calsalia.appcenter.maia.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.modulebase.maia.browser.MaiaBrowserProvider;

import java.util.Map;

@Route(path = "/browser/Provider")
public class MaiaBrowserProviderImpl implements MaiaBrowserProvider {

    private Activity activity;

    private JsBridgeService browser;

    @Override
    public void init(Context context) {

    }

    @Override
    public MaiaBrowserProvider instance(Activity activity) {
        this.activity = activity;
        browser  = RouteProvider.getInstance().getService(JsBridgeService.class);
        registerHandlers(new JsBridgeHandlerProvider(this).getHandlers());
        return this;
    }

    @Override
    public MaiaBrowserProvider registerHandlers(@NonNull Map<String, IBridgehandler> handlers) {
        for(Map.Entry<String, IBridgehandler> entry : handlers.entrySet()) {
            browser.registerHandler(entry.getKey(), entry.getValue());
        }
        // Returning the same provider lets callers chain further registrations after instance.
        return this;
    }

    @Override
    public void openPage(String url) {
        browser.openPage(activity, url);
    }

    @Override
    public void openPage(Bundle bundle) {
        browser.openPage(activity, bundle);
    }

    @Override
    public void callJs(String method, String data) {
        browser.callJs(method, data);
    }
}
