/*
 * Receives page life-cycle events from a system WebView: title, start, progress, finish and
 * errors; BridgeWebViewClient calls the start, finish and error methods.
 */
package com.calsalia.app.maia.webkit;

import android.webkit.WebView;

public interface IPageProgress {
    void onReceivedTitle(WebView webView, String title);

    void onPageStarted(WebView view, String url);

    void onPageProgressChanged(WebView webView, int newProgress);

    void onPageFinished(WebView view, String url);

    void onPageError(WebView webView, int errorId, String description, String failingUrl);

    void onReceivedHttpError(WebView webView, int statusCode);

}
