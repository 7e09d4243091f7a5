/*
 * Carries the same page life-cycle events as IPageProgress, but typed for the WebView class from
 * the com.tencent.smtt.sdk package instead of the system WebView, so that engine's callbacks can
 * be reported too.
 */
package com.calsalia.app.maia.webkit;

public interface IX5PageProgress {
    void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title);

    void onPageStarted(com.tencent.smtt.sdk.WebView view, String url);

    void onPageProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress);

    void onPageFinished(com.tencent.smtt.sdk.WebView view, String url);

    void onPageError(com.tencent.smtt.sdk.WebView webView, int errorId, String description, String failingUrl);

    void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, int statusCode);

}
