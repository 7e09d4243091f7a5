/*
 * Declares an IProvider contract for web pages and a script bridge: opening a page in an Activity
 * from a Bundle or a URL string, in plain or X5 form, sending an event with a message, and
 * registering IBridgehandler instances one by one or as a keyed map.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.webkit.IBridgehandler;

import java.util.Map;

public interface JsBridgeService extends IProvider {

    void openPage(Activity activity, Bundle params);

    void openPage(Activity activity, String url);

    void openX5Page(Activity activity, Bundle params);

    void openX5Page(Activity activity, String url);

    void callJs(String event, String msg);

    void callJs(String event, String msg, boolean local);

    void registerHandler(String key, IBridgehandler handler);

    void registerHandler(Map<String, ? extends IBridgehandler> handlers);
}
