/*
 * Opens the feedback web page and its guide page through router navigation, using a system id and
 * host read from app metadata. init must run first, since it stores the context used for toasts
 * and navigation and loads sysId and host. The showPage variants build the page URL from host, a
 * fixed path and a query. They pack it into a Bundle with display flags, as showGuide does, under
 * the keys FeedbackActivity reads into its fields.
 */
package com.calsalia.app.maia.feedback.biz.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.feedback.R;

@Route(path = "/maia_feedback/service/feedback")
public class FeedbackServiceImpl implements FeedbackService {
    /**
     * Fallback host, used whenever the MAIA_FEEDBACK_HOST metadata is missing or empty.
     */
    private static final String HOST = "https://servicedesk.example";
    private static final String PATH = "/readydesk-restServer/appInterfaceServlet";
    /**
     * Formatted with sysId, then userCode: with sysId "abc" and userCode "u1" it yields
     * ?sysId=abc&usercode=u1, which is appended after PATH.
     */
    private static final String QUERY = "?sysId=%s&usercode=%s";
    private String sysId;
    private String host;
    private Context ctx;

    @Override
    public void init(Context context) {
        LogUtils.d("init");
        ctx = context;
        // The cast requires each metadata key to hold a string value, or none at all.
        sysId = (String) AppUtils.readMetaData(ctx, "MAIA_FEEDBACK_SYSID");
        host = (String) AppUtils.readMetaData(ctx, "MAIA_FEEDBACK_HOST");
    }

    @Override
    public void showPage(String userCode) {
        // Both the configured sysId and the caller's userCode are required; if either is null or
        // empty, the user sees an error toast and no page opens.
        if (TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userCode)) {
            LogUtils.e("sysId or userCode is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        StringBuilder url = new StringBuilder();
        // An empty host falls back to HOST, so the full URL is host, then PATH, then the formatted
        // query.
        url.append(TextUtils.isEmpty(host) ? HOST : host);
        url.append(PATH);
        url.append(String.format(QUERY, sysId, userCode));
        LogUtils.d(url.toString());
        Bundle params = new Bundle();
        params.putString("page_param_url", url.toString());
        // The URL and these flags reach FeedbackActivity's @Autowired fields by matching key
        // names.
        params.putBoolean("page_param_show_progress", true);
        params.putBoolean("page_param_show_title", true);
        ARouter.getInstance().build("/maia_feedback/page/feedback").with(params).navigation(ctx);
    }

    @Override
    public void showPage(String userCode, String guideUrl) {
        // Same as the one-argument showPage, but guideUrl is also required because it is passed to
        // the page for its guide button.
        if (TextUtils.isEmpty(sysId) || TextUtils.isEmpty(userCode) || TextUtils.isEmpty(guideUrl)) {
            LogUtils.e("sysId or userCode is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append(TextUtils.isEmpty(host) ? HOST : host);
        url.append(PATH);
        url.append(String.format(QUERY, sysId, userCode));
        LogUtils.d(url.toString());
        Bundle params = new Bundle();
        params.putString("page_param_url", url.toString());
        params.putBoolean("page_param_show_progress", true);
        params.putBoolean("page_param_show_title", true);
        // With this flag on, FeedbackActivity shows a right-hand title button that opens guideUrl
        // through showGuide.
        params.putBoolean("page_param_show_guide_button", true);
        params.putString("page_param_guide_url", guideUrl);
        ARouter.getInstance().build("/maia_feedback/page/feedback").with(params).navigation(ctx);
    }

    @Override
    public void showGuide(String guideUrl) {
        if (TextUtils.isEmpty(guideUrl)) {
            LogUtils.e("guideUrl is empty, please check.");
            ToastUtils.show(ctx, R.string.maia_feedback_error);
            return;
        }
        LogUtils.d(guideUrl);
        Bundle params = new Bundle();
        // The guide URL is opened as given in the same feedback page, without the guide-button
        // flag, so the guide page shows no further guide button.
        params.putString("page_param_url", guideUrl);
        params.putBoolean("page_param_show_progress", true);
        params.putBoolean("page_param_show_title", true);
        ARouter.getInstance().build("/maia_feedback/page/feedback").with(params).navigation(ctx);
    }
}
