package com.calsalia.modulebase.browser.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calsalia.modulebase.browser.BridgeHandler;
import com.calsalia.modulebase.browser.CallBackFunction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The bridge's protocol with the page: a page call reaches the named handler and its answer goes to the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeWebViewTest {

    @Test
    public void pageCallRunsHandlerAndAnswersItsCallback() throws Exception {
        BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        final List<String> received = new ArrayList<>();
        webView.registerHandler("isLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                received.add(data);
                function.onCallBack("1");
            }
        });
        Object nativeSide = Shadows.shadowOf(webView).getJavascriptInterface("BridgeNative");
        Method send = nativeSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(nativeSide, "isLogin", "{\"a\":1}", "js_7");
        ShadowLooper.idleMainLooper();

        assertEquals("[{\"a\":1}]", received.toString());
        assertEquals("WebViewJavascriptBridge._handleResponse(\"js_7\",\"1\");",
                Shadows.shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void nativeCallCarriesCallbackIdAndPageAnswerComesBack() throws Exception {
        BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
        final List<String> answers = new ArrayList<>();
        webView.callHandler("returnLocation", "here", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                answers.add(data);
            }
        });
        ShadowLooper.idleMainLooper();
        ShadowWebView shadow = Shadows.shadowOf(webView);
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        assertTrue(script, script.contains("\"handlerName\":\"returnLocation\"") && script.contains("\"data\":\"here\""));
        String id = script.replaceAll(".*\"callbackId\":\"([^\"]+)\".*", "$1");

        Object nativeSide = shadow.getJavascriptInterface("BridgeNative");
        Method respond = nativeSide.getClass().getMethod("respond", String.class, String.class);
        respond.setAccessible(true);
        respond.invoke(nativeSide, id, "ok");
        respond.invoke(nativeSide, id, "twice");
        ShadowLooper.idleMainLooper();
        assertEquals("[ok]", answers.toString());
    }
}
