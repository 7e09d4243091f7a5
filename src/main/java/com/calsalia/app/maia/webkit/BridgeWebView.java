/*
 * Configures a system WebView as a native–web bridge: JavaScript, DOM storage and automatic image
 * loading are switched on, and an app identity suffix is added to the user agent. Pages reach
 * native code when the client hands a parsed Message to handlderMessage, which picks a registered
 * IBridgehandler by the message host. Native code answers by building a javascript: URL in callJS.
 * Results from other screens go through handlderResultMessage to every handler that also
 * implements IResultListener. All three constructors run the same init, so the settings do not
 * depend on how the view was created.
 */
package com.calsalia.app.maia.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wrapper class around system WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {

    private final String TAG = "BridgeWebView";

    private Context context;

    /**
     * Weak link to the hosting Activity or Fragment, set by connectParent, so the view does not
     * keep its host alive; each connectParent call replaces the previous link.
     */
    private WeakReference<?> weakReference;
    /**
     * Messages keyed by message ID; adding a second message with the same ID replaces the first.
     */
    private Map<String, Message> map = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Remote debugging is turned on only for debuggable builds on API 19 or newer, where this
        // static call exists; it applies to every WebView in the process, not just this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        try {
            // Appends " &android_<package>_<versionName>_<versionCode>" to the default agent, e.g.
            // version 1.2 with code 12 gives a suffix ending in _1.2_12; if the package cannot be
            // found, the agent stays unchanged.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setUserAgentString(" &android_" + packageInfo.packageName + "_" + packageInfo.versionName + "_" + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Mixed-content mode exists from API 21; compatibility mode lets an HTTPS page load some
        // HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    //Appends the given string to the existing user-agent.
    public void setUserAgentString(String agentString) {
        // Each call appends to the current agent instead of replacing it, so calling this twice
        // adds the suffix twice.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + agentString);
        Logger.e(getSettings().getUserAgentString());
    }

    public void addMesage(Message message) {
        map.put(message.getMessageID(), message);
    }

    /**
     * Handlers keyed by the host part of bridge URLs; registerHandler skips null handlers, and a
     * repeated name replaces the earlier handler.
     */
    Map<String, IBridgehandler> messageHandlers = new HashMap<>();

    public void registerHandler(String name, IBridgehandler messageHandler) {
        if (messageHandler != null) {
            messageHandlers.put(name, messageHandler);
        }
    }

    /**
     * 处理 自定义 Webview 间的消息传递
     *
     * @param message
     */
    public void handlderMessage(Message message) {
        // The URL host selects the handler, e.g. a bridge URL with host bundle goes to the handler
        // registered under BundleHandler.HANDLER_NAME; a host with no handler is dropped with no
        // log or reply.
        String host = message.getHost();
        IBridgehandler bridgehandler = messageHandlers.get(host);
        if (bridgehandler != null) {
            LogUtils.d(message.toString());
            bridgehandler.handler(message);
        }
    }

    public void handlderResultMessage(ResultMessage resultMessage) {
        LogUtils.d(String.valueOf(resultMessage.getRequestCode()));
        // Every registered handler that also implements IResultListener gets the same result, and
        // HashMap iteration gives no fixed order among them.
        Iterator<Map.Entry<String, IBridgehandler>> iterator = messageHandlers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IBridgehandler> entry = iterator.next();
            IBridgehandler bridgehandler = entry.getValue();
            if (bridgehandler != null && bridgehandler instanceof IResultListener) {
                LogUtils.d(resultMessage.getRequestCode() + "|" + resultMessage.toString());
                ((IResultListener) bridgehandler).onResult(resultMessage);
            }
        }

    }

    public void callJS(String methodKey, String parameter) {
        // The parameter becomes one single-quoted JS string argument, e.g. methodKey cb with
        // parameter it's gives cb('it' plus backslash-u0027 plus 's'); a null parameter becomes
        // the text null inside quotes, not a JS null.
        String finalUrl = "javascript:" + methodKey + "('" + escapeJsString(parameter) + "')";
        LogUtils.d(methodKey+"|"+parameter+"|"+finalUrl);
        loadUrl(finalUrl);
    }

    public static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        // Each escaped character becomes backslash-u followed by four lowercase hex digits, e.g. a
        // newline gives u000a and % gives u0025 after the backslash; the extra 16 is only an
        // initial capacity hint.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Control characters, the backslash and both quote marks would end or change the
            // literal, and U+2028 and U+2029 act as line terminators in older JS string literals;
            // %, < and > are also encoded, so none of them reach the javascript: URL raw.
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setPageProgress(IPageProgress pageProgress) {
    }

    public void connectParent(Activity activity) {
        weakReference = new WeakReference<>(activity);
    }

    public void connectParent(Fragment fragment) {
        weakReference = new WeakReference<>(fragment);
    }



}
