/*
 * Shows a web page whose address and optional title arrive as intent extras, in a WebView with
 * JavaScript, zoom and DOM storage turned on. The page can call a JavaScript bridge to show or
 * hide a save button. Tapping that button runs the page's window.save(), posts a reload event on
 * EventBus and closes the screen. The back key and the close button first step back through the
 * WebView history and finish the activity only when there is none. mPrevUrl is shared by onCreate
 * and the WebViewClient, which sends links that are not http(s) to other apps.
 */
package cn.rongcloud.rce.ui.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.callkit.BaseNoActionBarActivity;
import io.rong.eventbus.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 加载H5页面的activity
 */
public class RceWebViewActivity extends BaseNoActionBarActivity {
    /**
     * Nav-bar title: set from the intent title if one is given, otherwise filled by the page title
     * in OAWebChromeClient.
     */
    TextView titleTextView;
    WebView webView;
    private TextView saveTextView;
    /**
     * URL of the last page this activity loaded itself: starts as the intent URL and is replaced
     * by each http(s) link followed in OAWebViewClient.
     */
    private String mPrevUrl;
    private String customerTitle;
    /**
     * Main-thread handler: JavaScript bridge calls arrive on a WebView background thread, so view
     * changes are posted through this.
     */
    private Handler uiHandler;
    private static final String TAG = "RceWebViewActivity";
    /**
     * Static description of onCreate's execution, built once in the static initializer and passed
     * to AppAspect on each onCreate call.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("RceWebViewActivity.java", RceWebViewActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.oa.RceWebViewActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 43);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The aspect hook runs before super.onCreate, so it sees the activity before any layout is
        // set.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_webview);
        titleTextView = (TextView) findViewById(R.id.tv_custom_nav_title);
        saveTextView = (TextView) findViewById(R.id.tv_save_button);
        mPrevUrl = getIntent().getStringExtra(Const.URL);
        customerTitle = getIntent().getStringExtra(Const.PUBLIC_SERVICE_NAME);

        // A missing title leaves the title view empty, so OAWebChromeClient can fill it from the
        // page.
        if (!TextUtils.isEmpty(customerTitle)) {
            titleTextView.setText(customerTitle);
        }

        webView = (WebView) findViewById(R.id.webView);
        // Created before the bridge is attached below, so bridge calls always find it set.
        uiHandler = new Handler(getMainLooper());
        findViewById(R.id.imgbtn_custom_nav_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts as back while the WebView has history and finishes only
                // from the first page; the keyboard is hidden in both cases.
                if (!goBack()) {
                    finish();
                }
                Utils.closeKeyBoard(RceWebViewActivity.this, titleTextView);
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // evaluateJavascript exists from KitKat; older versions run the same call through
                // a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("window.save();", null);
                } else {
                    webView.loadUrl("javascript:window.save();");
                }
                EventBus.getDefault().post(new Event.ReloadWebPageEvent());
                finish();
            }
        });
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lay pages out at their declared width and start them
        // zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Keeps pinch zoom but hides the on-screen zoom buttons.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, mixed content is blocked by default; compatibility mode lets an https
            // page load some http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        JavaScriptInterface jsInterface = new JavaScriptInterface();
        // Page scripts reach showSaveButton as window.JSInterface.
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        webView.setWebViewClient(new OAWebViewClient());
        webView.setWebChromeClient(new OAWebChromeClient());
        webView.loadUrl(mPrevUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back only when the WebView could step back; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true after stepping the WebView back one page, and false when there is no WebView or
     * no history, which callers treat as a signal to close.
     */
    private boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    public class JavaScriptInterface {


        public JavaScriptInterface() {
        }


        /**
         * 控制 保存按钮的显示 与隐藏
         */
        @JavascriptInterface
        public void showSaveButton(final boolean display) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // true shows the button; false uses GONE, so the button also gives up its
                    // space in the layout.
                    if (display) {
                        saveTextView.setVisibility(View.VISIBLE);
                    } else {
                        saveTextView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Decides for each link: the current URL loads normally, schemes other than http(s) go to
     * another app, and anything else is loaded here and becomes mPrevUrl.
     */
    class OAWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mPrevUrl != null) {
                // Same URL as last time: returning false lets the WebView load it itself, without
                // touching mPrevUrl.
                if (mPrevUrl.equals(url)) {
                    return false;
                } else if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // startActivity throws when no installed app handles the scheme; the error is
                    // logged and true is still returned, so the WebView never loads the link.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        RceLog.e(TAG, "not apps install for this intent =" + e.toString());
                        e.printStackTrace();
                    }

                    return true;
                } else {
                    mPrevUrl = url;
                    // Loading the URL explicitly and returning true records the new URL before the
                    // page loads.
                    webView.loadUrl(url);
                    return true;
                }
            } else {
                // With no previous URL, the first link followed becomes the reference for later
                // comparisons.
                mPrevUrl = url;
                webView.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The rc_open_https_certificate resource chooses between asking the user and the base
            // WebViewClient handling. In the dialog, OK calls proceed and Cancel calls cancel on
            // the handler.
            if (getResources().getBoolean(R.bool.rc_open_https_certificate)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RceWebViewActivity.this);
                builder.setMessage(io.rong.imkit.R.string.rc_notification_error_ssl_cert_invalid);
                builder.setPositiveButton(io.rong.imkit.R.string.rc_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(io.rong.imkit.R.string.rc_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                super.onReceivedSslError(view, handler, error);
            }

        }
    }

    private class OAWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Sets the title only while it is empty, so an intent title, or the first page title
            // received, is kept for later pages.
            if (titleTextView != null && TextUtils.isEmpty(titleTextView.getText()) && !TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
        }
    }
}
