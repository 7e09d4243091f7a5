/*
 * onCreate builds the screen and must run first. It sets the title from the subclass and enables
 * JavaScript and DOM storage. It then installs a chrome client that drives the progress bar and
 * forwards page titles to the subclass, and loads the subclass's path. Activity results go on to
 * that chrome client.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsalia.app.maia.core.R;
import com.calsalia.app.maia.core.common.web.MyWebChromeClient;

/**
 * @Description A titled screen showing one web page: the subclass names the page and its title,
 * and hears the page's own title; the bar shows the load progress, back goes back in the page's
 * history first.
 */
public abstract class WebViewActivity extends TitleActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private MyWebChromeClient chromeClient;
    /**
     * Lets a subclass hide the bar for the whole load; read again on each progress update.
     */
    private boolean progressBarShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maia_core_activity_webview);
        setTitleText(getActivityTitle());
        progressBar = findViewById(R.id.pb_webview_progress);
        webView = findViewById(R.id.wv_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of in another app.
        webView.setWebViewClient(new WebViewClient());
        chromeClient = new MyWebChromeClient(this, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                // Shown only while loading: at 60 it is visible if allowed, at 100 it hides.
                progressBar.setVisibility(progressBarShow && progress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onWebViewTitleChanged(view, title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(getLocalPagePath());
    }

    protected abstract String getActivityTitle();

    protected abstract String getLocalPagePath();

    protected abstract void onWebViewTitleChanged(WebView webView, String title);

    /**
     * Touches progressBar, so it may only be called after onCreate has found it.
     */
    public void setProgressBarShow(boolean show) {
        progressBarShow = show;
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so the chrome client can take results meant for it.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; the activity closes only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
