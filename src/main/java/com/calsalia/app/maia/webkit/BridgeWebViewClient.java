/*
 * Routes a BridgeWebView's navigation and loading events. URLs whose scheme is the bridge protocol
 * are parsed by creatMessage into a Message and passed to the view's handlderMessage instead of
 * being loaded, while other URLs load normally. Sub-resource favicon requests are answered from
 * the app's favicon.ico asset. Page start, page finish and main-frame errors go to an optional
 * IPageProgress; HTTP errors reach it only when dealHttpError is set. The last parsed Message is
 * kept in a field that every creatMessage call overwrites.
 */
package com.calsalia.app.maia.webkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class BridgeWebViewClient extends WebViewClient {

    private static final String TAG = "BridgeWebViewClient";
    private BridgeWebView webView;
    private Context context;
    private IPageProgress pageProgress;
    /**
     * When false, HTTP errors are only logged and never reported to pageProgress.
     */
    private boolean dealHttpError;

    public BridgeWebViewClient(BridgeWebView webView, Context context, IPageProgress pageProgress, boolean dealHttpError) {
        this.webView = webView;
        // Only the application context is kept, so the client does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.pageProgress = pageProgress;
        this.dealHttpError = dealHttpError;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        LogUtils.d("header|" + JSON.toJSONString(request.getRequestHeaders()));
        StringBuilder stringBuilder = new StringBuilder("WebResourceRequest");
        // isRedirect exists only from API 24, so older devices log just the URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stringBuilder.append("|" + request.isRedirect());
        }
        stringBuilder.append("|").append(request.getUrl());
        LogUtils.d(stringBuilder.toString());

        // Serve sub-resource favicon requests from the bundled asset
        if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {

            LogUtils.d("ico|" + request.getUrl());

            try {
                InputStream inputStream = new BufferedInputStream(view.getContext().getAssets().open("favicon.ico"));
                return new WebResourceResponse("image/png", null, inputStream);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LogUtils.d(url);
        // This older overload has no frame information, so any URL that contains /favicon.ico in
        // any letter case, even in its query, gets the local asset.
        if (url.toLowerCase().contains("/favicon.ico")) {
            try {
                InputStream inputStream = new BufferedInputStream(view.getContext().getAssets().open("favicon.ico"));

                return new WebResourceResponse("image/png", null, inputStream);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Shared by both shouldOverrideUrlLoading overloads and creatMessage; it holds only the most
     * recently parsed URL.
     */
    private Message message;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // intercept bridge urls starting with longfor://
        message = creatMessage(url);
        // Bridge URLs are consumed here and never loaded. Below API 26, other URLs are loaded into
        // the same view by hand and reported as handled; from API 26, returning false lets the
        // WebView load them itself.
        if (message.getProtocol() != null && message.getProtocol().equals("longfor")) {
            webView.handlderMessage(message);
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            view.loadUrl(url);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url;
        // This overload checks the bridge scheme only on API 24 and up; other URLs, and every URL
        // on lower levels, get the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            url = request.getUrl().toString();
            LogUtils.d(url);
            try {
                // Decoding is only for the log; a malformed percent sequence throws
                // IllegalArgumentException, which is logged and ignored.
                LogUtils.d(URLDecoder.decode(url));
            } catch (IllegalArgumentException e) {
                LogUtils.e(e);
            }
            message = creatMessage(url);
            if (message.getProtocol() != null && message.getProtocol().equals("longfor")) {
                webView.handlderMessage(message);
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageProgress != null) {
            pageProgress.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageProgress != null) {
            pageProgress.onPageFinished(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {


        super.onReceivedHttpError(view, request, errorResponse);

        String s = view.getUrl();
        LogUtils.d(s);

        // Status and reason come from the failing response, but the reported URL is the page URL
        // from the view, not the URL of the failing request.
        if (dealHttpError) {
            int statusCode = errorResponse.getStatusCode();
            String reasonPhrase = errorResponse.getReasonPhrase();

            LogUtils.e(statusCode + "|" + s + "|" + reasonPhrase);
            // A favicon failure is logged only, and other sub-resource errors never reach
            // pageProgress; only main-frame errors are reported.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                LogUtils.e("favicon.ico 请求错误" + "|" + statusCode + "|" + s + "|" + reasonPhrase);
            } else if (pageProgress != null && request.isForMainFrame()) {
                pageProgress.onPageError(view, statusCode, reasonPhrase, s);
            }
        }

        super.onReceivedHttpError(view, request, errorResponse);

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // The -1 code and the fixed text stay in the log when the error is not for the main frame
        // or when there is no pageProgress.
        int errCode = -1;
        String s = view.getUrl();
        String description = "网页加载失败";

        if (pageProgress != null && request.isForMainFrame()) {
            // The error code and description are read only on API 23 and up; on lower levels the
            // same -1 and fixed text are reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errCode = error.getErrorCode();
                description = error.getDescription().toString();
                pageProgress.onPageError(view, errCode, description, s);
            } else {
                pageProgress.onPageError(view, -1, "网页加载失败", s);
            }
        }
        LogUtils.e(errCode + "|" + s + "|" + description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, so the page never proceeds past an invalid
        // certificate.
        handler.cancel();
    }

    /**
     * 根据 URL 生成 message 对象
     * @param url
     * @return
     */
    public Message creatMessage(String url) {

        try {
            // The shared field is assigned before parsing, so a URISyntaxException returns an
            // empty Message; its null protocol makes callers treat the URL as an ordinary link.
            message = new Message();
            URI uri = new URI(url);
            if (!TextUtils.isEmpty(url)) {
                // Appending the current time keeps IDs apart when the same URL is parsed
                // repeatedly, but two calls in the same millisecond get the same ID.
                message.setMessageID(url + System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme() != null) {
                message.setProtocol(uri.getScheme());
            }
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost() != null) {
                message.setHost(uri.getHost());
            }
            if (!TextUtils.isEmpty(uri.getPath()) && uri.getPath() != null) {
                message.setPath(uri.getPath());
            }
            // The raw query is still percent-encoded when it is handed to BridgeUtil.getQueryMap.
            if (!TextUtils.isEmpty(uri.getRawQuery()) && uri.getRawQuery() != null) {
                message.setQueryMap(BridgeUtil.getQueryMap(uri.getRawQuery()));
            }
            if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment() != null) {
                message.setFragment(uri.getFragment());
            }
        } catch (URISyntaxException e) {
            Logger.e(e);
        }
        return message;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

        super.doUpdateVisitedHistory(view, url, isReload);
    }

    private boolean isNeedClearHistory(String url) {
        // Matches any URL that contains one of three error-page names; a null URL gives false.
        return url != null && (url.contains("lose.html") || url.contains("inter.html") || url.contains("404.html"));
    }

}
