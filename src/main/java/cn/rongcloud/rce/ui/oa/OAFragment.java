/*
 * Hosts the work page in a WebView inside a fragment. When the view is created, the fragment
 * configures the WebView, reads the work URL from FeatureConfigManager and follows HTTP redirects
 * itself with OkHttp before loading the final URL. That URL is kept in mUrl and reused by every
 * later reload. Links clicked in the page are intercepted: those with the app's scheme and
 * authority open an IM conversation, and all others open RceWebViewActivity. When a page whose URL
 * contains "application" finishes, cookies are synced and JavaScript passes the login data, or a
 * pending disabled app id, to the page.
 */
package cn.rongcloud.rce.ui.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OAFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    private OAWebViewClient webViewClient;
    /**
     * Target id from the latest PublicServiceDisabledEvent. A non-empty value makes the next
     * matching onPageFinished send it instead of the login variables, after which it is cleared.
     */
    private String appId = "";

    /**
     * javascript 先设置变量，然后在触发一次事件
     */
    private static final String JS_SET_VARIABLES = "window.loginCode=\"%s\"; window.loginCookie=\"%s\"; window.loginUserId=\"%s\"; javascript: waitNativeCode()";
    /**
     * Passes only the app id to waitNativeCode, replacing the login-variable script for that one
     * page load.
     */
    private static final String JS_SET_VARIABLES_PLUS_APP_UPDATE = "javascript: waitNativeCode(\"%s\")";

    /**
     * Current page URL: first the configured work URL, then the final non-redirect URL found by
     * handleRedirect.
     */
    private String mUrl;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_oa, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(OAFragment.this);
        webView = (WebView) view.findViewById(R.id.webView_oa);
        progressBar = (ProgressBar) view.findViewById(R.id.rce_oa_load_progress);

        //设置WebView属性，能够执行Javascript脚本
        webView.setVerticalScrollbarOverlay(true);
        // JavaScript must be on for the waitNativeCode call made in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // android 3.0 以下时，webview 不提供控件来隐藏 zoom 缩放控件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView contents is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDatabaseEnabled(true); // 打开数据库存储
        // WebView database storage goes to the app's cache directory, set only when that path is
        // non-empty.
        String dir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        if (!TextUtils.isEmpty(dir)) {
            webView.getSettings().setDatabasePath(dir);   // 设置数据库存储的目录
        }
        webView.getSettings().setDomStorageEnabled(true);
        webViewClient = new OAWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new RceWebChromeClient());
        mUrl = FeatureConfigManager.getInstance().getWorkUrl();
        // Loading is not started directly: handleRedirect resolves redirects off the main thread
        // and posts loadUrl back onto the WebView.
        handleRedirect(mUrl);

        //为web控件的长按事件设置返回true，这样该事件就不会再向上层传递，也就没有对应的响应事件发生了
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Follows redirects by hand, one request per hop: automatic following is off, so each
     * redirect's Location is resolved against the URL of the request that returned it and passed
     * back in recursively. A relative Location like /login keeps the scheme and host of that
     * request. An empty url ends the chain without loading anything, which also happens when a
     * redirect has no resolvable Location.
     */
    private void handleRedirect(final String url) {
        if (TextUtils.isEmpty(url))
            return;

        // With 3-second connect and read timeouts, a slow server soon reaches onFailure, which
        // loads the current mUrl unchanged.
        OkHttpClient client = new OkHttpClient.Builder()
			.followRedirects(false)
			.followSslRedirects(false)
			.connectTimeout(3, TimeUnit.SECONDS)
			.readTimeout(3, TimeUnit.SECONDS)
			.build();

        // Sends the system's default HTTP agent string as the User-Agent.
        String agent = System.getProperty("http.agent");

        client.newCall(new Request.Builder().url(url).header("User-Agent", agent).build()).enqueue(new Callback() {
			   @Override
			   public void onFailure(Call call, IOException e) {
				   // OkHttp runs enqueue callbacks on a background thread, so the load is posted
				   // to the WebView's thread.
				   webView.post(new Runnable() {
					   @Override
					   public void run() {
						   webView.loadUrl(mUrl);
					   }
				   });
			   }
			   @Override
            public void onResponse(Call call, Response response) throws IOException {
				   // Only the status and headers are used, so the body is closed before they are
				   // inspected.
				   response.close();
				   if (response.isRedirect()) {
					   String newUrl = response.header("Location");
					   HttpUrl resolved = newUrl == null ? null : response.request().url().resolve(newUrl);
					   handleRedirect(resolved == null ? null : resolved.toString());
				   }
				   else {
					   // The URL after the last hop becomes mUrl, so later reloads go straight to
					   // it without repeating the redirect chain.
					   mUrl = response.request().url().toString();
					   webView.post(new Runnable() {
						   @Override
						   public void run() {
							   webView.loadUrl(mUrl);
						   }
					   });
				   }
			   }
	    });
    }

    /**
     * Reloads the last resolved URL, and does nothing while the WebView has not been set up.
     */
    public void reloadWebView() {
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        // Ends the EventBus registration begun in onViewCreated. The WebView is detached from its
        // parent just before this and destroyed just after.
        EventBus.getDefault().unregister(OAFragment.this);
        webView.destroy();
    }

    /**
     * Reloads mUrl when another part of the app posts a reload event; EventBus delivers it on the
     * main thread, as the method name asks.
     */
    public final void onEventMainThread(Event.ReloadWebPageEvent event) {
        if (webView != null) {
            webView.loadUrl(mUrl);
        }
    }

    /**
     * Only a disable event matters: its target id goes into appId and the page reloads, so the
     * next onPageFinished tells the page which app was disabled.
     */
    public final void onEventMainThread(Event.PublicServiceDisabledEvent event) {
        if (event.getEnable() == false) {
            appId = event.getTargetId();
            if (webView != null) {
                webView.loadUrl(mUrl);
            }
        }
    }

    /**
     * Mirrors load progress in the bar: it is hidden at 100, and otherwise made visible and set to
     * the current value.
     */
    private class RceWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class OAWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is intercepted and true is returned on both paths, so this WebView
            // never navigates away from its loaded page.
            Uri uri = Uri.parse(url);
            if (uri != null) {
                boolean isSchemaValid = uri.getScheme() != null && uri.getScheme().equals(Const.SCHEME);
                boolean isAuthorityValid = uri.getAuthority() != null && uri.getAuthority().equals(Const.AUTHORITY);
                if (isSchemaValid && isAuthorityValid) {
                    // Expects the conversation type parameter as a decimal integer, which setValue
                    // turns into a ConversationType; id and title come from their own query
                    // parameters.
                    Conversation.ConversationType type = Conversation.ConversationType.setValue(Integer.valueOf(uri.getQueryParameter(Const.conversationType)));
                    String id = uri.getQueryParameter(Const.ID);
                    /*
                      开始聊天
                     */
                    RongIM.getInstance().startConversation(getActivity(), type, id, uri.getQueryParameter(Const.TITLE));
                    return true;
                }
            }
            /*
              其他跳转到浏览器的界面
             */
            Intent in = new Intent(getActivity(), RceWebViewActivity.class);
            in.putExtra(Const.URL, url);
            startActivity(in);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // A substring test: any URL containing "application" anywhere triggers the cookie sync
            // and the script.
            if (url.contains("application")) {
                //Use cookie & native js
                CacheTask cacheTask = CacheTask.getInstance();
                String cookie = cacheTask.getCookie();
                String userId = cacheTask.getUserId();
                String jsString = String.format(JS_SET_VARIABLES, CacheTask.getInstance().getCode(), cookie, userId);
                // A pending disabled app id replaces the login script for this load and is then
                // cleared, so later loads send the login variables again.
                if (!TextUtils.isEmpty(appId)) {
                    jsString = String.format(JS_SET_VARIABLES_PLUS_APP_UPDATE, appId);
                    appId = "";
                }
                // The cookie is set for the page URL and for the page host followed by /api/apps.
                syncCookie(url, cookie);
                try {
                    // A URL parsing failure is printed and skips only the second cookie; the
                    // script still runs.
                    URL u = new URL(url);
                    syncCookie(u.getHost() + "/api/apps", cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //触发 H5 中的事件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists from KITKAT on; older versions hand the script to
                    // loadUrl instead.
                    webView.evaluateJavascript(jsString, null);
                } else {
                    webView.loadUrl(jsString);
                }
            }
        }

        private void syncCookie(String url, String cookie) {
            // Below LOLLIPOP, CookieSyncManager is created before CookieManager is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(getActivity());
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, cookie);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // A boolean resource picks the handling. When it is true, the user is asked and the
            // load either proceeds or is cancelled; when it is false, the default WebViewClient
            // handling applies.
            if (getResources().getBoolean(R.bool.rc_open_https_certificate)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(io.rong.imkit.R.string.rc_notification_error_ssl_cert_invalid);
                builder.setPositiveButton(io.rong.imkit.R.string.rc_dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(io.rong.imkit.R.string.rc_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }
}
