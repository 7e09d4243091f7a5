/*
 * Exposes the web-bridge features as an ARouter service. It stores named JS handlers in the shared
 * BundleHandlerContainer singleton, opens bridge pages by route, and sends native-to-JS calls over
 * the default EventBus. Handlers must be registered before a bridge page is created, because the
 * page copies the container's handlers while it starts.
 */
package com.calsalia.app.maia.webkit.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.JsBridgeService;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.base.entity.JsCallbakStickyMessage;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.x5bridge.BundleHandlerContainer;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/maia_jsbridge/service/jsbridge")
public class JsBridgeServiceImpl implements JsBridgeService {
    @Override
    public void init(Context context) {
        LogUtils.d("init");
    }

    @Override
    public void registerHandler(String handlerName, IBridgehandler handler) {
        BundleHandlerContainer.getInstance().registeHandler(handlerName,handler);
    }

    /**
     * Null or empty maps are ignored; each entry goes through the single-handler overload.
     */
    @Override
    public void registerHandler(Map<String, ? extends IBridgehandler> mapBridgeHandler) {
        if(mapBridgeHandler!=null&&!mapBridgeHandler.isEmpty())
             for (String key:mapBridgeHandler.keySet()){
                 registerHandler(key,mapBridgeHandler.get(key));
             }
    }

    @Override
    public void openPage(Activity act, String url) {
         open(act,url, "/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openPage(Activity act, Bundle bundle) {
        open(act,bundle,"/maia_jsbridge/page/jsbridge");
    }

    @Override
    public void openX5Page(Activity act, String url) {
         open(act,url, "/maia_jsbridge/page/X5bridge");
    }

    @Override
    public void openX5Page(Activity act, Bundle bundle) {
        open(act,bundle,"/maia_jsbridge/page/X5bridge");
    }

    @Override
    public void callJs(String strMethod, String strParam) {
        callJs(strMethod,strParam, false);
    }

    /**
     * A sticky post stays in EventBus until a subscriber removes it, so a page that registers
     * later still gets it. A normal post reaches only pages registered at that moment, which
     * JsBridgeActivity is only between onStart and onStop.
     */
    @Override
    public void callJs(String strMethod, String strParam, boolean isSticky) {
        if(isSticky)
            EventBus.getDefault().postSticky(new JsCallbakStickyMessage(strMethod,strParam));
        else
            EventBus.getDefault().post(new JsCallbakNormalMessage(strMethod,strParam));
    }

    /**
     * The URL is stored under the "url" key, which is the extra the bridge activity reads in
     * onCreate. The openPage and openX5Page overloads differ only in the route they pass here.
     */
    private void open(Activity act,String url,String route){
        LogUtils.i(url+"|"+route);
        Bundle  bundle=new Bundle();
        bundle.putString("url",url);
        ARouter.getInstance().build(route).with(bundle).navigation(act);
    }
    /**
     * The caller's bundle is passed on unchanged, so it must itself carry "url" and any title or
     * style extras.
     */
    private void open(Activity act,Bundle  bundle,String route){
        ARouter.getInstance().build(route).with(bundle).navigation(act);
    }
}
