/*
 * Static helpers for web pages: one reports whether any network is connected, one decides whether
 * a URL counts as unloadable, and three pairs of methods switch a WebView, either the platform one
 * or the com.tencent.smtt.sdk one, to a bundled error page for a 404, a lost connection or a
 * general failure.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 网络是否可用
 */

public class NetUtil {
    /**
     * Returns true at the first network whose state is CONNECTED, and a missing
     * ConnectivityManager or network list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isLoadErrorPage(Context context, String webUrl) {
        // The result depends only on webUrl: true for null or "", false for any other string.
        return TextUtils.isEmpty(webUrl);
    }

    //android.webkit.webview
    public static void loadError404(WebView webView) {
        if (webView != null) {
            String title = webView.getUrl();
            //防止循环进入
            if (!"file:///android_asset/404.html".equals(title)) {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/404.html");
            }
        }
    }

    public static void loadErrorNetWorkConnectionFail(WebView webView) {
        if (webView != null) {
            String title = webView.getUrl();
            // As with the 404 page, a WebView already showing this asset is left alone, so calling
            // this again from the error page itself does not reload it in a loop.
            if (!"file:///android_asset/inter.html".equals(title)) {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/inter.html");
            }
        }
    }

    public static void loadError(WebView webView) {
        if (webView != null) {
            String title = webView.getUrl();
            // A null webView or a current URL equal to this asset leaves the page unchanged.
            if (!"file:///android_asset/lose.html".equals(title)) {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/lose.html");
            }
        }
    }

    //腾讯 com.tencent.smtt.sdk.WebView
    public static void loadError404(com.tencent.smtt.sdk.WebView webView) {
        // Same behaviour as the platform WebView overload above, applied to the
        // com.tencent.smtt.sdk WebView type.
        if (webView != null) {
            String title = webView.getUrl();
            //防止循环进入
            if (!"file:///android_asset/404.html".equals(title)) {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/404.html");
            }
        }
    }

    public static void loadErrorNetWorkConnectionFail(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            String title = webView.getUrl();
            if (!"file:///android_asset/inter.html".equals(title)) {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/inter.html");
            }
        }
    }

    public static void loadError(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            String title = webView.getUrl();
            if (!"file:///android_asset/lose.html".equals(title)) {
                webView.loadUrl("about:blank");
                webView.loadUrl("file:///android_asset/lose.html");
            }
        }
    }
}
