package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.entity.JsCallbakMessage;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.core.ui.activity.CommonWebviewActivity;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.maia.webkit.x5bridge.ui.X5BridgeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** A web page in the bridge screen and the X5 bridge screen: title bar, load progress, back through the page's history, close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPageTest {

    static final String INDEX = "http://web.example/web/pages/index.html";
    static final String NOTICE = "http://web.example/web/pages/notice.html";

    static Intent page(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", INDEX).putExtra("titleText", "门户");
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void pageShowsTitleAndProgressGoesBackThroughHistoryAndCloses() {
        for (Class<? extends Activity> screen : new Class[]{JsBridgeActivity.class, X5BridgeActivity.class}) {
            Activity a = Robolectric.buildActivity(screen, page(screen)).setup().get();
            TextView title = a.findViewById(R.id.id_browser_header_title);
            View progress = a.findViewById(R.id.id_browser_progress_indicator);
            WebView web = webView(a.getWindow().getDecorView());
            ShadowWebView shadow = shadowOf(web);
            assertEquals(screen.getName(), "门户", title.getText().toString());
            assertEquals(INDEX, shadow.getLastLoadedUrl());

            // The page goes on to another page: the bar runs while it loads, and its own title replaces the given one.
            // (The host's web view keeps no history of its own: the test gives it the two pages shown.)
            shadow.pushEntryToHistory(INDEX);
            web.loadUrl(NOTICE);
            shadow.pushEntryToHistory(NOTICE);
            shadow.getWebViewClient().onPageStarted(web, NOTICE, null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadow.getWebChromeClient().onReceivedTitle(web, "通知公告");
            shadow.getWebViewClient().onPageFinished(web, NOTICE);
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals("通知公告", title.getText().toString());

            // An answer with a quote and a line break reaches the page's function whole.
            EventBus.getDefault().post(screen == X5BridgeActivity.class ? new JsCallbakMessage("onAnswer", "it's\nok")
                    : new JsCallbakNormalMessage("onAnswer", "it's\nok"));
            assertEquals("javascript:onAnswer('it\\u0027s\\u000aok')", shadow.getLastLoadedUrl());

            // Back goes back in the page's history first, then closes the screen.
            assertTrue(web.canGoBack());
            a.onBackPressed();
            assertFalse(web.canGoBack());
            assertFalse(a.isFinishing());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void commonWebPageShowsItsTitleAndTheLoadProgress() {
        ARouter.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class)
                .putExtra("page_param_url", INDEX).putExtra("page_param_title", "门户")
                .putExtra("page_param_show_title", true).putExtra("page_param_show_progress", true);
        CommonWebviewActivity a = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        Toolbar bar = a.findViewById(com.calsalia.app.maia.core.R.id.toolbar);
        ProgressBar progress = a.findViewById(com.calsalia.app.maia.core.R.id.pb_webview_progress);
        WebView web = a.findViewById(com.calsalia.app.maia.core.R.id.wv_webview);
        assertEquals("门户", bar.getTitle().toString());
        assertEquals(INDEX, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "通知公告");
        assertEquals("通知公告", bar.getTitle().toString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
