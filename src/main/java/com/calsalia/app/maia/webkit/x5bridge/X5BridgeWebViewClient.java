/*
 * A WebViewClient for X5BridgeWebView that sorts each navigation and resource request. Navigations
 * are parsed by creatMessage into a Message. When the URL uses the bridge scheme, the message goes
 * to the view's handlderMessage and the load is cancelled. Otherwise NetUtil may swap in an error
 * page. Resource requests whose URL contains the custom image scheme are answered from the decoded
 * path. Page start, finish and main-frame errors are forwarded to an optional IX5PageProgress. The
 * message field is shared: each parse overwrites it.
 */
package com.calsalia.app.maia.webkit.x5bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.app.maia.webkit.BridgeUtil;
import com.calsalia.app.maia.webkit.IX5PageProgress;
import com.calsalia.app.maia.webkit.Logger;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.NetUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public class X5BridgeWebViewClient extends WebViewClient {
    private X5BridgeWebView webView;
    private Context context;
    /**
     * Set to true once a main-frame error has been reported to pageProgress.
     */
    private boolean isNeedClearHistory = false;
    /**
     * The most recently parsed navigation. creatMessage replaces it on every call, including calls
     * from both shouldOverrideUrlLoading overloads.
     */
    private Message message;
    private WeakReference<?> weakReference;
    private IX5PageProgress pageProgress;

    public X5BridgeWebViewClient(X5BridgeWebView webView, Context context) {
        this.webView = webView;
        // Keeps the application context rather than the one passed in, so this client never holds
        // a reference to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only this constructor sets pageProgress. With the two-argument form, which X5BridgeWebView
     * uses, every progress callback below is skipped.
     */
    public X5BridgeWebViewClient(X5BridgeWebView webView, Context context, IX5PageProgress pageProgress) {
        this.webView = webView;
        this.context = context.getApplicationContext();
        this.pageProgress = pageProgress;
    }

    /**
     * 图片替换
     *
     * @param view
     * @param request
     * @return
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A non-null custom response wins. Null falls through to normal loading.
        WebResourceResponse response = getInterceptWebResourceResponse(request);
        if (response != null) return response;
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        message = creatMessage(url);
        // The scheme decides routing. A URL that failed to parse has no protocol, so it is never
        // treated as a bridge call.
        if (message.getProtocol() != null && message.getProtocol().equals("longfor")) {
            webView.handlderMessage(message);
            return true;
        }
        // The error-page check happens only in this String overload, after bridge URLs have
        // already been handled.
        if (NetUtil.isLoadErrorPage(context, url)) {
            NetUtil.loadErrorNetWorkConnectionFail(view);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Below API 24 the request overload does not parse the URL at all and always defers to the
        // superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message = creatMessage(request.getUrl().toString());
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
        if (null != pageProgress) pageProgress.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (null != pageProgress) pageProgress.onPageFinished(view, url);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only logs the HTTP status. The page and pageProgress are not told about it.
        Logger.e("onReceivedHttpError code = " + errorResponse.getStatusCode());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures are reported; failed subresources such as images are ignored
        // here.
        if (null != pageProgress && request.isForMainFrame()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pageProgress.onPageError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
            } else {
                // Below API 23 the code passes the fixed code -1, a generic failure text and the
                // view's current URL instead of the error's own details.
                pageProgress.onPageError(view, -1, "网页加载失败", view.getUrl());
            }
            isNeedClearHistory = true;
        }
    }

    /**
     * 替换图片
     *
     * @param request
     * @return
     */
    protected WebResourceResponse getInterceptWebResourceResponse(WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            // Uses contains, so the scheme text matches anywhere in the URL, not only as its
            // prefix.
            if (request.getUrl().toString().contains("iceassets://")) {//处理自定义的渲染图片的路径字段.
                Log.e("Constraints", "shouldInterceptRequest : " + url);
                // The decoded string must be something java.net.URL accepts. If it is not,
                // MalformedURLException is logged and null is returned, so the original request
                // loads normally.
                url = BridgeUtil.decodePhotoPath(url);
                try {
                    URL fileUrl = new URL(url);
                    URLConnection conn = fileUrl.openConnection();
                    InputStream inputStream = conn.getInputStream();
                    // The MIME type comes from the extension of the original request URL, not the
                    // decoded one; an unknown extension yields a null MIME type. The open stream
                    // is handed to the engine to read.
                    WebResourceResponse webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(request.getUrl().toString())),
                            "UTF-8", inputStream);
                    Log.d("Constraints", "replace " + MimeTypeMap.getFileExtensionFromUrl(request.getUrl().toString()));
                    return webResourceResponse;

                } catch (MalformedURLException e) {
                    Logger.e(e);
                } catch (IOException e) {
                    Logger.e(e);
                }

            }
        }

        // Null means "do not intercept". This is also the result on every device below API 21.
        return null;
    }

    /**
     * 消息解析器
     *
     * @return
     */
    public Message creatMessage(String url) {
        URI uri;
        try {
            // The Message is created before parsing. On URISyntaxException the caller therefore
            // gets an empty message with no protocol, not null.
            message = new Message();
            uri = new URI(url);
            if (!TextUtils.isEmpty(url)) {
                message.setMessageID(url + System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(uri.getScheme())) {
                if (uri.getScheme() != null)
                    message.setProtocol(uri.getScheme());
            }
            if (!TextUtils.isEmpty(uri.getHost())) {
                if (uri.getHost() != null)
                    message.setHost(uri.getHost());
            }
            if (!TextUtils.isEmpty(uri.getPath())) {
                if (uri.getPath() != null)
                    message.setPath(uri.getPath());
            }
            if (!TextUtils.isEmpty(uri.getRawQuery())) {
                if (uri.getRawQuery() != null)
                    message.setQueryMap(BridgeUtil.getQueryMap(uri.getRawQuery()));
            }
            if (!TextUtils.isEmpty(uri.getFragment())) {
                if (uri.getFragment() != null)
                    message.setFragment(uri.getFragment());
            }
        } catch (URISyntaxException e) {
            Logger.e(e);
        }
        return message;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Only delegates to the superclass. It is a hook for subclasses.
        super.doUpdateVisitedHistory(view, url, isReload);
    }
}
