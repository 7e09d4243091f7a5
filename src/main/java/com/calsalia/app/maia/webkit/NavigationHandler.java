/*
 * Carries out page navigation requested through the web bridge: back, close, reload, opening a URL
 * in an outside app, and opening a new web page with a chosen screen orientation. Each constructor
 * stores the Activity and only one of a WebView, an INavigationCallBack or an INavigationListener,
 * so handler checks every target for null and acts on whichever are set. The Activity and WebView
 * are held weakly, so work that needs them is skipped once they are gone.
 */
package com.calsalia.app.maia.webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 路由跳转处理
 */
public class NavigationHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "navigation";

    /**
     * These codes look like bit flags, but the "/web" case matches the parsed number against
     * single values only, so a combined value such as 0x0C (12) falls to the portrait default.
     */
    protected static final int HOME_DOWN = 0x01;
    protected static final int HOME_UP = 0x02;
    protected static final int HOME_LEFT = 0x04;
    protected static final int HOME_RIGHT = 0x08;
    protected static final int FULL_PORTRAIT = 0x10;
    protected static final int FULL_LANDSCAPE = 0x20;
    protected static final int FULL = 0x40;
    protected static final String BACK = "/back";
    protected static final String CLOSE = "/close";
    protected static final String RELOAD = "/reload";
    protected static final String JUMP_OUT = "/jumpOut";
    protected static final String WEB = "/web";

    /**
     * Weak references let the Activity and WebView be collected while this handler is still
     * registered, after which get() returns null.
     */
    protected WeakReference<Activity> activityWeakReference;
    protected WeakReference<WebView> webViewWeakReference;
    protected INavigationCallBack iNavigationCallBack;
    protected INavigationListener iNavigationListener;

    public NavigationHandler(Activity activity, WebView webView) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.webViewWeakReference = new WeakReference<>(webView);
    }

    public NavigationHandler(Activity activity, INavigationCallBack iNavigationCallBack) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.iNavigationCallBack = iNavigationCallBack;
    }

    public NavigationHandler(Activity activity, INavigationListener iNavigationListener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.iNavigationListener = iNavigationListener;
    }

    @Override
    public void handler(Message message) {

        switch (message.getPath()) {
            case BACK:
                // The WebView steps back in its own history, and the listener is also told if the
                // Activity still exists, so either or both may run.
                if (webViewWeakReference != null && webViewWeakReference.get() != null) {
                    webViewWeakReference.get().goBack();
                }
                if (activityWeakReference != null && activityWeakReference.get() != null && iNavigationListener != null) {
                    iNavigationListener.goBack();
                }

                break;

            case CLOSE:
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    // The "js" value is handed to the listener before finish(), and only when
                    // non-empty; the Activity finishes whether or not a query map is present.
                    if (message.getQueryMap() != null) {
                        String js = message.getQueryMap().get("js");
                        if (!TextUtils.isEmpty(js)) {
                            if (iNavigationListener != null) {
                                iNavigationListener.setJsResult(js);
                            }
                        }
                    }
                    activityWeakReference.get().finish();
                }

                break;

            case RELOAD:
                if (webViewWeakReference != null && webViewWeakReference.get() != null) {
                    webViewWeakReference.get().reload();
                }
                if (iNavigationListener != null) {
                    iNavigationListener.reLoad();
                }
                break;

            case JUMP_OUT:
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    if (message.getQueryMap() != null) {
                        String url = message.getQueryMap().get("url");
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            // ACTION_VIEW lets the system choose an app for the URL, and if none
                            // can handle it, startActivity throws ActivityNotFoundException, which
                            // is logged instead of crashing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                activityWeakReference.get().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e("jsBridge", e.toString());
                            }
                        }
                    }
                }

                break;

            case WEB:
                if (activityWeakReference != null && activityWeakReference.get() != null) {
                    if (message.getQueryMap() != null) {
                        String url = message.getQueryMap().get("url");
                        String title = message.getQueryMap().get("title");
                        String htmlTitle = message.getQueryMap().get("htmlTitle");
                        String orientation = message.getQueryMap().get("orientation");
                        // -1: unspecified, 0: landscape, 1: portrait
                        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        try {
                            // A missing or non-numeric value makes parseInt throw, and the catch
                            // picks portrait. For example "4", "8" or "32" give landscape, "64"
                            // keeps unspecified, and "1", "2", "16" or any other number give
                            // portrait.
                            switch (Integer.parseInt(orientation)) {
                                case HOME_LEFT:
                                case HOME_RIGHT:
                                case FULL_LANDSCAPE:
                                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                    break;
                                case FULL:
                                    break;
                                default:
                                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            }
                        } catch (Exception e) {
                            Log.e("jsBridge", e.toString());
                            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        }
                        // The orientation is worked out even when url is empty, but then nothing
                        // is opened; the callback gets only url and title, while the listener also
                        // gets the orientation and the title flag.
                        if (!TextUtils.isEmpty(url)) {
                            if (iNavigationCallBack != null) {
                                iNavigationCallBack.jumpToWeb(url, title);
                            }
                            if (iNavigationListener != null) {
                                // Any htmlTitle other than the string form of NOT_SHOW_HTML_TITLE,
                                // including a missing one, means SHOW_HTML_TITLE.
                                int isShowHtmlTitle = (!String.valueOf(BridgeConstants.NOT_SHOW_HTML_TITLE).equals(htmlTitle)) ? BridgeConstants.SHOW_HTML_TITLE : BridgeConstants.NOT_SHOW_HTML_TITLE;
                                iNavigationListener.jumpToWeb(url, title,screenOrientation, isShowHtmlTitle);
                            }

                        }
                    }
                }

                break;
        }
    }
}
