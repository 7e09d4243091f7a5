/*
 * A WebView on the X5 engine that turns page navigations into native calls. On construction it
 * enables JavaScript, DOM storage and image loading, adds the app's package and version to the
 * user agent, and installs an X5BridgeWebViewClient. That client parses intercepted URLs into
 * Message objects and passes them to handlderMessage. handlderMessage picks a registered
 * IBridgehandler by the URL host, so handlers must be registered before the page navigates to a
 * bridge URL. Replies go back to the page through callJS. Activity results reach handlders through
 * handlderResultMessage, which passes them to every handler that also implements IResultListener.
 */
package com.calsalia.app.maia.webkit.x5bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IResultListener;
import com.calsalia.app.maia.webkit.Logger;
import com.calsalia.app.maia.webkit.Message;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class X5BridgeWebView extends WebView {
    private final String TAG = "BridgeWebView";
    private Context context;
    /**
     * Messages keyed by their ID, filled by addMesage; a second message with the same ID replaces
     * the first.
     */
    private Map<String, Message> map = new HashMap<>();
    /**
     * Handlers keyed by the host of the bridge URL. It is package-private, and a later
     * registration under the same key replaces the earlier one.
     */
    Map<String, IBridgehandler> messageHandlers = new HashMap<>();
    /**
     * Holds the parent Activity or Fragment only weakly, so this field alone never keeps it from
     * being garbage collected.
     */
    private WeakReference<?> weakReference;

    public X5BridgeWebView(Context context) {
        super(context);
        init(context);
    }


    public X5BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X5BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by every constructor after the superclass constructor, so each instance gets the same
     * settings and client.
     */
    private void init(Context context) {
        this.context = context;
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, package com.example with versionName 1.2 and versionCode 12 appends "
            // &android_com.example_1.2_12" to the engine's default agent.
            setUserAgentString(" &android_" + packageInfo.packageName + "_" + packageInfo.versionName + "_" + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        // 捕捉消息
        setWebViewClient(generateBridgeWebViewClient(context));
        setWebChromeClient(new WebChromeClient());
    }

    public void setUserAgentString(String agent) {
        // Appends to the current agent instead of replacing it, so every call adds another suffix.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + agent);
        Logger.e(getSettings().getUserAgentString());
    }

    /**
     * 消息转发器 捕捉到消息，转化 然后分发
     *
     * @param context
     * @return
     */
    protected X5BridgeWebViewClient generateBridgeWebViewClient(Context context) {
        // Overridable factory for the client. It runs from init, inside the constructor chain,
        // before a subclass's own field initializers have run.
        return new X5BridgeWebViewClient(this, context);
    }

    /**
     * 添加消息
     *
     * @param message
     */
    public void addMesage(Message message) {
        map.put(message.getMessageID(), message);
    }

    /**
     * 注入语言业务处理器
     *
     * @param event
     * @param bridgehandler
     */
    @SuppressWarnings("unchecked")
    public void registerHandler(String event, IBridgehandler bridgehandler) {
        // A null handler is ignored, and any handler already registered for that event stays in
        // place.
        if (bridgehandler == null) return;
        messageHandlers.put(event, bridgehandler);
    }

    /***
     * 消息分发器 将消息分发给 handler
     * @param message
     */
    public void handlderMessage(Message message) {
        String host = message.getHost();
        // The URL host selects the handler. For example, a bridge URL with host "bundle" reaches
        // X5BundleHandler if it was registered under X5BundleHandler.HANDLER_NAME. A message whose
        // host has no handler is dropped without any reply.
        IBridgehandler handler = messageHandlers.get(host);
        if (handler != null)
            handler.handler(message);
    }

    /***
     * 消息分发器 将消息分发给 handler
     *
     * @param resultMessage
     */
    public void handlderResultMessage(ResultMessage resultMessage) {
        LogUtils.d(String.valueOf(resultMessage.getRequestCode()));
        // Each result goes to every result-listening handler, so a handler must check the request
        // code itself to ignore results that are not its own.
        for (Map.Entry<String, IBridgehandler> entry : messageHandlers.entrySet()) {
            IBridgehandler handler = entry.getValue();
            if (handler != null && handler instanceof IResultListener) {
                LogUtils.d(resultMessage.getRequestCode() + "|" + resultMessage.toString());
                ((IResultListener) handler).onResult(resultMessage);
            }
        }
    }


    /**
     * 返回 json 格式消息给 js
     *
     * @param functionName
     * @param data
     */
    public void callJS(String functionName, String data) {
        // Only data is escaped and wrapped in single quotes; functionName is inserted as given.
        // For example, callJS("cb", "ok") loads javascript:cb('ok').
        String commad = "javascript:" + functionName + "('" + BridgeWebView.escapeJsString(data) + "')";
        LogUtils.d(functionName + "|" + data + "|" + commad);
        loadUrl(commad);
    }

    public void connectParent(Activity activity) {
        // Replaces any parent set before, whether it was an Activity or a Fragment.
        weakReference = new WeakReference<Object>(activity);
    }

    public void connectParent(Fragment fragment) {
        weakReference = new WeakReference<Object>(fragment);
    }
}
