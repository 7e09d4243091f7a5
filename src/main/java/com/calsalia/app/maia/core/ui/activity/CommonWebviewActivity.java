/*
 * Web page activity whose URL, title, progress-bar visibility and title-bar visibility come from
 * routed intent extras. onCreate injects those extras before super.onCreate. It then applies the
 * progress and title-bar flags. The overridden getters expose the URL and title to
 * WebViewActivity.
 */
package com.calsalia.app.maia.core.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.util.LogUtils;

public class CommonWebviewActivity extends WebViewActivity {

    @Autowired(name = "page_param_url")
    protected String url;

    @Autowired(name = "page_param_title")
    protected String title;

    @Autowired(name = "page_param_show_progress")
    protected boolean showProgress;

    @Autowired(name = "page_param_show_title")
    protected boolean showTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so url and title are already set if the superclass
        // calls the overridden getters while creating.
        ARouter.getInstance().inject(this);

        super.onCreate(savedInstanceState);

        LogUtils.i("url|" + url);

        super.setProgressBarShow(showProgress);
        if (showTitle) {
            super.showTitleBar();
        } else {
            super.hideTitleBar();
        }
    }

    @Override
    protected String getActivityTitle() {
        // A missing or empty title extra becomes "".
        return TextUtils.isEmpty(title) ? "" : title;
    }

    @Override
    protected String getLocalPagePath() {
        return url;
    }

    @Override
    protected void onWebViewTitleChanged(WebView webView, String title) {
        // Page title changes overwrite the toolbar text, replacing any title taken from the extra.
        super.setTitleText(title);
    }
}
