/*
 * Shows a web page on top of the shared WebViewActivity, with its URL, title and display options
 * arriving as routed Intent extras. onCreate injects those extras, then uses them to set the
 * progress bar, the title bar and an optional guide button. The overridden getters hand the page
 * URL and initial title to the base class. Clicking the guide button goes back through
 * FeedbackService.showGuide, which opens this same page with the guide URL.
 */
package com.calsalia.app.maia.feedback.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.ui.activity.WebViewActivity;
import com.calsalia.app.maia.feedback.R;

@Route(path = "/maia_feedback/page/feedback")
public class FeedbackActivity extends WebViewActivity {

    @Autowired(name = "page_param_url")
    protected String url;
    @Autowired(name = "page_param_title")
    protected String title;
    @Autowired(name = "page_param_show_progress")
    protected boolean showProgress;
    @Autowired(name = "page_param_show_title")
    protected boolean showTitle;
    @Autowired(name = "page_param_show_guide_button")
    protected boolean showGuideBtn;
    @Autowired(name = "page_param_guide_url")
    protected String guideUrl;

    private TextView tvRightView;

    public TextView getTvRightView() {
        return tvRightView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before super.onCreate so the fields already hold the extras before
        // any base-class setup runs.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        tvRightView = findViewById(R.id.tv_title_right_btn);
        LogUtils.i("url|" + url + "|" + guideUrl);
        setProgressBarShow(showProgress);
        if (showTitle) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
        if (showGuideBtn) {
            tvRightView.setText(R.string.maia_feedback_title_guide);
            getTvRightView().setVisibility(View.VISIBLE);
            getTvRightView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the guide in a new instance of this page; that instance is launched
                    // without the guide-button flag, so it shows no button of its own.
                    RouteProvider.getInstance()
                            .getService(FeedbackService.class)
                            .showGuide(guideUrl);
                }
            });
        } else {
            getTvRightView().setVisibility(View.GONE);
        }
    }

    @Override
    protected String getActivityTitle() {
        // A null or empty title yields an empty string rather than null.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    @Override
    protected void onWebViewTitleChanged(WebView view, String title) {
        // Once the web view reports the page's own title, it replaces the routed title in the
        // title bar.
        setTitleText(title);
    }

    @Override
    protected String getLocalPagePath() {
        return url;
    }
}
