/*
 * Runs a two-way JSON message bridge between native code and the page script. init turns on
 * JavaScript and exposes NativeSide under the name BridgeNative, and BridgeClient injects
 * BRIDGE_JS after each page load, which defines window.WebViewJavascriptBridge and forwards page
 * calls to NativeSide.send. Native handlers are looked up in handlers by name and answer through
 * _handleResponse. Native calls to the page go through callHandler, which keeps the callback in
 * responseCallbacks until the page calls NativeSide.respond with the same id. Handler runs,
 * answers and runScript evaluations are all posted to the main looper.
 */
package com.calsalia.modulebase.browser.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsalia.modulebase.browser.BridgeHandler;
import com.calsalia.modulebase.browser.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A WebView with a two-way bridge to its page. The page calls native handlers with
 * WebViewJavascriptBridge.callHandler(name, data, callback); native calls the page's handlers
 * (registered with WebViewJavascriptBridge.registerHandler) with callHandler. The page script is
 * put in by BridgeClient when a page finishes loading, so a WebViewClient set on this view should
 * extend BridgeClient.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class BridgeWebView extends WebView {

    private static final String NATIVE = "BridgeNative";
    // The guard on window.WebViewJavascriptBridge makes a second injection into the same page do
    // nothing, so registered handlers and pending callbacks survive it. Page callbacks get ids
    // js_1, js_2 and so on, and a call with no callback sends an empty id. Data and answers that
    // are not strings are passed through JSON.stringify. The WebViewJavascriptBridgeReady event
    // lets page code wait until the object exists.
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},hs={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,h){hs[n]=h;},"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='js_'+(++seq);cbs[id]=cb;}"
            + NATIVE + ".send(n,typeof d==='string'?d:JSON.stringify(d),id);},"
            + "_handleResponse:function(id,d){var cb=cbs[id];if(cb){delete cbs[id];cb(d);}},"
            + "_handleMessageFromNative:function(m){var h=hs[m.handlerName];if(!h)return;"
            + "h(m.data,function(r){if(m.callbackId)" + NATIVE + ".respond(m.callbackId,typeof r==='string'?r:JSON.stringify(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    // Native callbacks waiting for the page's answer, keyed by callbackId. respond removes each
    // one, so a callback runs at most once, and one the page never answers stays here.
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Counter for callback ids: the first call with a callback uses native_1, the next native_2.
    private long callbackSeq;
    private SwipeRefreshLayout refreshLayout;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE);
        setWebViewClient(new BridgeClient());
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, and a second registration under the same name replaces the
        // first.
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler handlerName with data; its answer goes to callBack (may be null). */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String id = "native_" + (++callbackSeq);
                responseCallbacks.put(id, callBack);
                message.put("callbackId", id);
            }
        } catch (org.json.JSONException e) {
            return;
        }
        // The message's text is a JSON object literal and is pasted into the script as the
        // argument. The page ignores a handlerName it has no handler for, and then callBack is
        // never called.
        runScript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");");
    }

    /**
     * Lets the page be refreshed by pulling down refreshLayout (enable) or not; a pull reloads the
     * page and the spinner stops when it has loaded.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout, boolean enable) {
        // Stored even when null, so BridgeClient stops ending the refresh on an earlier layout.
        this.refreshLayout = refreshLayout;
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setEnabled(enable);
        // With enable false the listener is cleared, so a pull no longer reloads the page.
        refreshLayout.setOnRefreshListener(enable ? new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        } : null);
    }

    private void runScript(final String script) {
        // WebView methods must run on the main thread, so the script is posted there whichever
        // thread asked for it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private static String quote(String value) {
        // JSONObject.quote gives an escaped, double-quoted JSON string, which is also a valid
        // JavaScript string literal; null becomes an empty string.
        return JSONObject.quote(value == null ? "" : value);
    }

    /** Puts the bridge script into each loaded page and ends a pull-to-refresh. */
    public static class BridgeClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view instanceof BridgeWebView) {
                BridgeWebView bridge = (BridgeWebView) view;
                // Injected on every page finish; the script's own guard turns repeats on one page
                // into no-ops.
                bridge.evaluateJavascript(BRIDGE_JS, null);
                if (bridge.refreshLayout != null) {
                    bridge.refreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /** What the page's script calls; runs the handlers on the main thread. */
    private class NativeSide {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            // JavascriptInterface methods are called on a WebView background thread, so the lookup
            // and handler run on the main looper. An unknown handlerName is dropped, and the
            // page's callback then never fires.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String result) {
                            // The page sends an empty id when it passed no callback, so the answer
                            // is discarded.
                            if (callbackId != null && !callbackId.isEmpty()) {
                                runScript("WebViewJavascriptBridge._handleResponse(" + quote(callbackId) + "," + quote(result) + ");");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove makes a repeated or unknown id a no-op.
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
