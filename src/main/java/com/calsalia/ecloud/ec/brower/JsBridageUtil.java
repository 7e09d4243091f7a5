/*
 * Registers the native functions that a page inside a BridgeWebView can call by name, plus the
 * private helpers those handlers share. jsRegisterHandler attaches one BridgeHandler per name.
 * Each handler receives the page's data string, usually JSON, and a CallBackFunction. Many
 * handlers first send a tracking event that carries the current page URL, then act on the passed
 * OaBrowserFragment, on flags in ECloudApp, or by starting another screen. Results reach the page
 * in two ways: directly through the callback (isLogin, the notification-state pair), or later
 * through webView.callHandler (calendar events, speech text). Handlers that need the camera,
 * microphone or calendar check the permission first and otherwise ask through PermissionsUtil,
 * running the same action from permissionGranted.
 */
package com.calsalia.ecloud.ec.brower;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.PickManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.ecloud.login.mvp.ui.LoginActivity;
import com.calsalia.ecloud.rongcloud.ui.PermissionListener;
import com.calsalia.ecloud.utils.AppVersionCompatUtils;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.NetworkUtil;
import com.calsalia.ecloud.utils.PermissionsUtil;
import com.calsalia.ecloud.widget.popupwindow.ShareWindow;
import com.calsalia.imageselect.ImagePickerConfig;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.browser.BridgeHandler;
import com.calsalia.modulebase.browser.CallBackFunction;
import com.calsalia.modulebase.browser.bridge.BridgeWebView;
import com.calsalia.modulebase.data.net.RefreshTokenManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventRefreshSchedule;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.JsonUtil;
import com.calsalia.modulebase.utils.XunFeiSpeechUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: h5调用本地方法的工具类
 * 通过此类向h5注册handler
 */
class JsBridageUtil {
    /**
     * 将本地方法注册成h5可以调用的方法
     * @param mContext ：上下文对象activity
     * @param webView ：h5封装的webview
     * @param swipeRefreshLayout
     * @param fragment_container
     * @param oaBrowserFragment
     */
    public static void jsRegisterHandler(final Context mContext, final BridgeWebView webView, final SwipeRefreshLayout
            swipeRefreshLayout, final LinearLayout fragment_container, final OaBrowserFragment oaBrowserFragment) {
        // Local logout. It blanks the cached department name, resets the "started" flag in the
        // app's private preferences, opens LoginActivity and then finishes each activity in
        // ActivityManager's stack. The preferences file is named by R.string.packagename, the same
        // file the notification-state handlers read and write.
        webView.registerHandler("exitApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Tracking preamble shared by many handlers below: an upper-case event name plus a
                // JSON object {"url": current page URL}. repNull is applied to getUrl() before the
                // value goes into the JSON.
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("EXITAPP", extra);

                    ECloudApp.i().getLoginInfo().setDeptName("");
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
                    // commit() writes synchronously, so the reset flag is already stored before
                    // the screens are torn down.
                    preferences.edit().putBoolean("started", false).commit();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // The login screen is launched before the loop that finishes the existing
                    // activities. Everything sits in one try, so a failure part-way only prints a
                    // stack trace and leaves the rest of the stack as it is.
                    mContext.startActivity(intent);
                    //finish所有页面
                    for (int i = 0; i < ActivityManager.getActivityManager().getActivityStack().size(); i++) {
                        ((Activity) ActivityManager.getActivityManager().getActivityStack().get(i)).finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //刷新本地考勤
        webView.registerHandler("refreshLocalScheduleData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects {"startTime": ...}. getString throws when the key is missing, which
                // lands in the catch, so nothing is posted in that case.
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("REFRESHLOCALSCHEDULEDATA", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    String time = jsonObject.getString("startTime");
                    // The start time is handed unchanged to an EventRefreshSchedule on the event
                    // bus for its subscribers; the page gets no callback.
                    EventBusUtils.post(new EventRefreshSchedule(time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //weex页面用的
        webView.registerHandler("openByWeex", new BridgeHandler() {
            // Empty body: a call to openByWeex is accepted, does nothing, and never invokes the
            // callback.
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // Needs both READ_CALENDAR and WRITE_CALENDAR. With both granted it reads the calendar at
        // once; otherwise PermissionsUtil asks, and the same getSystemSchedule call runs from
        // permissionGranted. data is declared final so the listener can still pass it on after the
        // request returns.
        webView.registerHandler("getSystemSchedule", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                //系统日历读取权限
                PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
                // allPermissionGranted is given both calendar permissions, so a single missing one
                // sends the flow into the request branch.
                if (PermissionsUtil.allPermissionGranted(mContext, Manifest.permission.READ_CALENDAR, Manifest.permission
                        .WRITE_CALENDAR)) {
                    //如果有权限取得系统日历
                    getSystemSchedule(mContext, data, webView);
                } else {
                    //如果没有权限,会自动动态获取此权限
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            //如果有权限取得系统日历
                            getSystemSchedule(mContext, data, webView);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            // Denial only shows a short toast; the page is never told the read did
                            // not happen.
                            Toast.makeText(mContext, "权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, false, tipInfo);
                }


            }
        });

        //webapp打开单聊
        //参数connectedId
        webView.registerHandler("createConv", new BridgeHandler() {
            // Empty body, like openByWeex: createConv is registered but performs nothing.
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // Empty body: getCurrentUserInfo never calls the callback, so a page waiting on a reply
        // receives none.
        webView.registerHandler("getCurrentUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });

        // Switches pull-to-refresh on the SwipeRefreshLayout through the web view. Example:
        // {"canRefresh":1} enables it. {"canRefresh":0}, a missing key (optInt gives 0) or any
        // other number disables it. Data that is not JSON throws and is only printed.
        webView.registerHandler("canRefreshPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("CANREFRESHPAGE", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    int userefresh = jsonObject.optInt("canRefresh");
                    if (userefresh == 1) {
                        webView.setRefreshLayout(swipeRefreshLayout, true);
                    } else {
                        webView.setRefreshLayout(swipeRefreshLayout, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //原生url打开H5的时候，H5又打开原生的时候，清空webView的缓存方法
        webView.registerHandler("clearCurrentPageCash", new BridgeHandler() {
            // The cast to BrowserActivity sits outside the try, so this handler requires the
            // Context to be a BrowserActivity; any other host throws ClassCastException here.
            // After the activity clears its own cache, all cookies and the web view's cache are
            // wiped, and a toast confirms it.
            @Override
            public void handler(String data, CallBackFunction function) {
                //清除webView的缓存调用这个方法
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("CLEARCURRENTPAGECASH", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((BrowserActivity) mContext).clearWebViewCache();
                // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance()
                // further down, because getInstance throws IllegalStateException when no instance
                // exists yet.
                if (webView != null) {
                    //清空所有Cookie
                    CookieSyncManager.createInstance(ECloudApp.i().getApplicationContext());

                    CookieManager cookieManager = CookieManager.getInstance();

                    // removeAllCookie clears the cookies of every site in this process's cookie
                    // store, not only those of the current page.
                    cookieManager.removeAllCookie();

                    // sync() pushes the removal to persistent storage instead of waiting for the
                    // periodic sync.
                    CookieSyncManager.getInstance().sync();

                    // Passing true also deletes the disk-cached files, not just the in-memory
                    // cache.
                    webView.clearCache(true);
                    Toast.makeText(mContext, "清理网页缓存完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts looping playback of the URL given in {"url": ...}. A missing or empty url leaves
        // any current playback as it is.
        webView.registerHandler("playMusic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("PLAYMUSIC", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    // optString with default "" turns a missing key into an empty string, which
                    // the isEmpty check below then rejects.
                    String music_url = jsonObject.optString("url", "");
                    if (!TextUtils.isEmpty(music_url)) {
                        // The helper is stored on the fragment so that pauseOrPlayMusic can reach
                        // the same instance later. Looping is set before play() is called.
                        oaBrowserFragment.h5VoiceHelper = H5VoiceHelper.getInstance();
                        oaBrowserFragment.h5VoiceHelper.setMediaLoop(true);
                        oaBrowserFragment.h5VoiceHelper.play(music_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Toggles the helper saved by playMusic. While the fragment's h5VoiceHelper field is still
        // null, the handler does nothing beyond tracking.
        webView.registerHandler("pauseOrPlayMusic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("PAUSEORPLAYMUSIC", extra);
                    if (oaBrowserFragment.h5VoiceHelper != null) {
                        oaBrowserFragment.h5VoiceHelper.pauseOrPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Empty body: sendBirthdayLongCoin is registered but has no effect.
        webView.registerHandler("sendBirthdayLongCoin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // Empty body: sendBirthdayCard is registered but has no effect.
        webView.registerHandler("sendBirthdayCard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // Empty body: shareToOther is registered but has no effect.
        webView.registerHandler("shareToOther", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // Reads a "shareContent" object and a "data" array from the payload and passes both as
        // JSON text to a ShareWindow shown over fragment_container. Both keys are expected. The
        // whole body is inside a catch-all try, so any failure just prints a stack trace and shows
        // no window.
        webView.registerHandler("shareToLongfor", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("SHARETOLONGFOR", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject shareContent = null;
                    if (jsonObject.has("shareContent")) {
                        shareContent = jsonObject.getJSONObject("shareContent");
                    }
                    JSONArray array = null;
                    if (jsonObject.has("data")) {
                        array = jsonObject.getJSONArray("data");
                    }
                    // ShareWindow is built from an Activity, so the Context is cast here.
                    ShareWindow shareWindow = new ShareWindow((Activity) mContext);
                    shareWindow.setArgs(shareContent.toString(), array.toString());
                    shareWindow.alertPopupwindow(fragment_container);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the payload's "url" with ACTION_VIEW so the system picks an app or browser for it.
        // No result goes back to the page.
        webView.registerHandler("toWeiXinPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Fallback target used by the catch block when reading or launching the url fails.
                String tempPath = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=YOUR_PREPAY_ID&package=YOUR_PACKAGE";
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("TOWEIXINPAY", extra);
                    JSONObject weixinPay = new JSONObject(data);
                    tempPath = weixinPay.getString("url");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tempPath));
                    mContext.startActivity(intent);

                } catch (
                        Exception e) {
                    // On failure, tempPath holds either the initial value (the JSON could not be
                    // read) or the parsed url (the launch itself threw). A toast is shown and
                    // ACTION_VIEW is tried with whichever value it holds.
                    e.printStackTrace();
                    Toast.makeText(mContext, "json解析出错", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tempPath));
                    mContext.startActivity(intent);
                }
            }
        });

        // Opens another app in one of three ways, tried in order. With both packageName and
        // launcherActivityName, it builds an explicit component. Otherwise, with a schemerUri, it
        // sends an intent carrying that URI. Otherwise it views openUrl with ACTION_VIEW.
        webView.registerHandler("openOtherApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // null here means the payload never got far enough to read openUrl, which the
                // catch uses to decide whether to fall back.
                String tempPath = null;
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("OPENOTHERAPP", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns "" for a missing key, so once this line has run tempPath
                    // is no longer null.
                    tempPath = jsonObject.optString("openUrl");
                    String uri = jsonObject.optString("schemerUri");
                    String packageName = jsonObject.optString("packageName");
                    // getString throws when launcherActivityName is absent. Example:
                    // {"openUrl":"u"} reads openUrl as "u", then throws here; the catch sees a
                    // non-null tempPath and views "u", skipping the scheme branch entirely.
                    String launcherActivityName = jsonObject.getString("launcherActivityName");
                    if (!TextUtils.isEmpty(launcherActivityName) && !TextUtils.isEmpty(packageName)) {
                        // A request naming this app's own package is ignored silently.
                        if (mContext.getPackageName().equals(packageName)) {
                            return;
                        }
                        //显式的intent
                        ComponentName componentName = new ComponentName(packageName, launcherActivityName);
                        // Explicit intent: the package and the class name are both taken from the
                        // payload, so the target must be an exported activity for the launch to
                        // work.
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        mContext.startActivity(intent);
                    } else if (!TextUtils.isEmpty(uri)) {
                        Uri schemeUri = Uri.parse(uri);
                        Intent intent;
                        if (!TextUtils.isEmpty(launcherActivityName)) {
                            intent = new Intent(launcherActivityName);
                        } else {
                            intent = new Intent();
                        }
                        intent.setData(schemeUri);
                        mContext.startActivity(intent);
                    } else {
                        // Last resort when neither a component nor a scheme URI was given. If
                        // openUrl was absent, tempPath is "" here and the empty URI is handed to
                        // ACTION_VIEW.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(tempPath));
                        mContext.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing failed before openUrl was read, so there is no fallback address and
                    // the call ends quietly.
                    if (tempPath == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tempPath));
                    mContext.startActivity(intent);
                }

            }

        });

        // Launches a fixed activity in another package with a flag extra of 1001, company id and
        // code from string resources, and the login name as clientId. If that launch throws, for
        // example because the package is not installed, the catch opens a download page in this
        // app's BrowserActivity instead.
        webView.registerHandler("openEClick", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // try catch 处理找不到activity的异常
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("OPENECLICK", extra);
                    ComponentName componentName = new ComponentName("com.yl.travel.eclick.cn", "com.travel.LoginActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtra("flag", 1001);
                    intent.putExtra("companyID", mContext.getString(R.string.e_click_company_id));
                    intent.putExtra("companyCode", mContext.getString(R.string.e_click_company_code));
                    intent.putExtra("clientId", ECloudApp.i().getLoginInfo().getLoginName());
                    mContext.startActivity(intent);
                } catch (Exception e) {  // 找不到指定的activity时，跳转到H5页面下载
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("url", "http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
                    intent.putExtra("1", "1");
                    mContext.startActivity(intent);
                }
            }
        });
        // The answer depends only on network availability: "1" when the network is available and
        // "0" otherwise. The payload is ignored and the callback is always invoked.
        webView.registerHandler("isLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String stringLogin = (!NetworkUtil.isNetworkAvaliable(mContext)) ? "0" : "1";
                function.onCallBack(stringLogin);
            }
        });
        // Empty body: backToChat is registered but has no effect.
        webView.registerHandler("backToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // Empty body: the final CallBackFunction is never used, so getChatMember returns nothing
        // to the page.
        webView.registerHandler("getChatMember", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {

            }
        });

        // Empty body: getChatMemberInfo returns nothing to the page.
        webView.registerHandler("getChatMemberInfo", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {

            }
        });
        // Empty body: sendMessageToChat is registered but has no effect.
        webView.registerHandler("sendMessageToChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
        // Rebuilds the title bar from the page's "LONGFOR_NAV" value, which is required; getString
        // throws without it and nothing changes. When the fragment's tag is "WorkCircle", its own
        // title layout is shown and relatBrower is hidden instead.
        webView.registerHandler("resetTitleBar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("RESETTITLEBAR", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    String longforNav = jsonObject.getString("LONGFOR_NAV");
                    // initTitleBar takes a URL, so the value is wrapped as the LONGFOR_NAV query
                    // parameter of a fixed address. Only the query part carries the page's input.
                    String tempUrl = "http://www.baidu.com?LONGFOR_NAV=" + longforNav;
                    // In the WorkCircle branch the LONGFOR_NAV value is read but not used.
                    if ("WorkCircle".equals(oaBrowserFragment.tag)) {
                        oaBrowserFragment.mWorkCircleLTitleLayout.setVisibility(View.VISIBLE);
                        oaBrowserFragment.relatBrower.setVisibility(View.GONE);
                    } else {
                        oaBrowserFragment.initTitleBar(tempUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //返回上一页并刷新
        webView.registerHandler("back2historyandrefresh", new BridgeHandler() {
            // Like back2history, but it also sets isReloadWebView. Both ECloudApp flags are set
            // before back() runs, so they are already in place when navigation happens.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("BACK2HISTORYANDREFRESH", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ECloudApp.i().isBack = true;
                ECloudApp.i().isReloadWebView = true;
                oaBrowserFragment.back();
            }
        });
        //返回上一页 带参数,记录要执行的方法和参数
        webView.registerHandler("back2historyanddo", new BridgeHandler() {
            // Stores a method name and its parameter on ECloudApp for use after going back. Both
            // "method" and "para" are required. If either is missing, getString throws, nothing is
            // stored and back() is not called. isReloadWebView is left untouched here.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("BACK2HISTORYANDDO", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    ECloudApp.i().methodName = jsonObject.getString("method");
                    ECloudApp.i().methodPara = jsonObject.getString("para");
                    ECloudApp.i().isBack = true;
                    oaBrowserFragment.back();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //返回上一页
        webView.registerHandler("back2history", new BridgeHandler() {
            // Sets the shared isBack flag first, then asks the fragment to go back. Tracking
            // failures do not stop navigation, since the flag and back() sit outside the try.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("BACK2HISTORY", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ECloudApp.i().isBack = true;
                oaBrowserFragment.back();
            }
        });

        //返回首页
        webView.registerHandler("back2home", new BridgeHandler() {
            // FLAG_ACTIVITY_CLEAR_TOP: if HomeActivity is already in the task, the activities
            // above it are finished and it comes to the front instead of a second copy being
            // stacked.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("BACK2HOME", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent it = new Intent(mContext, HomeActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(it);
            }
        });

        // 讯飞语音识别
        webView.registerHandler("getRecogniseTextResult", new BridgeHandler() {
            // Needs RECORD_AUDIO. With it, recognition starts at once; otherwise it starts from
            // permissionGranted after the request succeeds. The recognised text reaches the page
            // later through setRecogniseResult, not through this call's callback.
            @Override
            public void handler(String data, CallBackFunction function) {
                PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
                if (PermissionsUtil.allPermissionGranted(mContext, Manifest.permission.RECORD_AUDIO)) {
                    callXunFeiSpeech(mContext, webView);
                } else {
                    //如果没有权限会自动动态获取
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            callXunFeiSpeech(mContext, webView);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            Toast.makeText(mContext, R.string.permission_recode_audio_hint, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.RECORD_AUDIO}, false, tipInfo);
                }
            }
        });


        //获取app某一分组的通讯录消息提醒状态

        webView.registerHandler("getAppNotificationState", new BridgeHandler() {
            // Returns the stored reminder state for {"app_id": ...} from the same preferences file
            // that exitApp and setAppNotificationState use. A missing app_id throws and the
            // callback is never invoked.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("GETAPPNOTIFICATIONSTATE", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    String appId = jsonObject.getString("app_id");
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
                    // The default "1" applies to any id that has never been set. Example: a fresh
                    // install asking for app_id "a" receives a state of "1".
                    String result = preferences.getString(appId, "1");
                    function.onCallBack(JsonUtil.getH5Result("state", result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });

        //设置app某一分组的通讯录消息提醒状态
        webView.registerHandler("setAppNotificationState", new BridgeHandler() {
            // Saves {"app_id": ..., "state": ...} as a string preference keyed by the app id, so
            // later reads return exactly this state. Both keys are required; if either is missing,
            // nothing is written and no callback is made.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("SETAPPNOTIFICATIONSTATE", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    String appId = jsonObject.getString("app_id");
                    String state = jsonObject.getString("state");
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext
                            .getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(appId, state);
                    // commit() is synchronous, so the value is on disk before the empty result is
                    // sent back.
                    editor.commit();
                    // The page only gets an acknowledgement: a result built with the key "result"
                    // and an empty value.
                    function.onCallBack(JsonUtil.getH5Result("result", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        });

        //扫一扫
        webView.registerHandler("scanQRCode", new BridgeHandler() {
            // Opens the QR scanner through ARouter. The tracking event is sent only when the
            // camera permission was already granted, not when it is granted through the request.
            @Override
            public void handler(final String data, CallBackFunction function) {
                try {
                    PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
                    if (PermissionsUtil.allPermissionGranted(mContext, Manifest.permission.CAMERA)) {
                        JSONObject extra = new JSONObject();
                        extra.put("url", StringUtils.repNull(webView.getUrl()));
                        BuryStatisticsUtil.onClickTrackWithStringAndJson("SCANQRCODE", extra);
                        // "channel" is OaBrowserFragment's simple class name, and the page's raw
                        // data string is passed along unchanged as "channelData".
                        ARouter.getInstance().build("/modulebase/qrMainActivity")
                                .withString("channel", OaBrowserFragment.class.getSimpleName())
                                .withString("channelData", data).navigation();
                    } else {
                        //如果没有权限会自动动态获取
                        PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                ARouter.getInstance().build("/modulebase/qrMainActivity")
                                        .withString("channel", OaBrowserFragment.class.getSimpleName())
                                        .withString("channelData", data).navigation();
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permission) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.permission_camera_hint), Toast.LENGTH_SHORT).show();
                            }
                        }, new String[]{Manifest.permission.CAMERA}, false, tipInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        //定位
        webView.registerHandler("currentLocation", new BridgeHandler() {
            // Fire-and-forget: the fragment restarts location, and the page receives nothing
            // through this call's callback.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("CURRENTLOCATION", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                oaBrowserFragment.restartLocation();
            }
        });

        //选择通讯录中的联系人
        webView.registerHandler("selectContacts", new BridgeHandler() {
            // Opens CreateGroupActivity as a contact picker with empty initially-checked and
            // uncheckable lists. The result comes back through the fragment under request code
            // 101.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("SELECTCONTACTS", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    // select_contacts_type is required and must be an integer; otherwise the outer
                    // catch skips opening the picker.
                    int select_contacts_type = jsonObject.getInt("select_contacts_type"); // 选择类型
                    String includeSelf = null;
                    // The inner try keeps includeSelf optional: without it, includeSelf stays null
                    // and the picker still opens.
                    try {
                        includeSelf = jsonObject.getString("includeSelf");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(mContext, CreateGroupActivity.class);
                    intent.putExtra("initialCheckedIds", new ArrayList<String>());
                    intent.putExtra("uncheckableIds", new ArrayList<String>());
                    // Only the exact string "1" makes the user's own entry checkable. A missing
                    // value or any other value uses FLAG_SELF_UNCHECKABLE_BUT_INCLUDE.
                    if (!TextUtils.isEmpty(includeSelf) && "1".equals(includeSelf)) {
                        intent.putExtra("selfCheckFlag", PickManager.FLAG_SELF_CHECKABLE);
                    } else {
                        intent.putExtra("selfCheckFlag", PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);
                    }
                    // Type 0 gives a single pick with limit 1. Example: a type of 2 falls to the
                    // else branch, giving a limit of 1000 and "multiple".
                    if (select_contacts_type == 0) {
                        intent.putExtra("limit", 1);
                        intent.putExtra("selectedType", "single");
                    } else {
                        intent.putExtra("limit", 1000);
                        intent.putExtra("selectedType", "multiple");
                    }
                    // Started from the fragment, not the activity, so the result is delivered to
                    // the fragment's onActivityResult with code 101.
                    oaBrowserFragment.startActivityForResult(intent, 101);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //选择组织结构
        webView.registerHandler("selectGroup", new BridgeHandler() {
            // Opens the department picker in selection mode. key_is_one_select is
            // select_group_type converted to a string, for example 1 becomes "1".
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("SELECTGROUP", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    int select_group_type = jsonObject.getInt("select_group_type"); // 选择类型
                    // navigation is given the Activity and request code 114, so this result goes
                    // to the hosting Activity rather than to the fragment.
                    ARouter.getInstance().build("/contact/deptSelectActivity").withString("key_is_select", "1")
                            .withString("key_is_one_select", String.valueOf(select_group_type))
                            .navigation((Activity) mContext, 114);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //获取用户信息
        webView.registerHandler("getUserInfo", new BridgeHandler() {
            // Opens the contact detail screen for the required "usercode"; nothing is returned to
            // the page.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("GETUSERINFO", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    String usercode = jsonObject.getString("usercode");
                    ARouter.getInstance().build("/RContact/contactDetailActivity").withString("key_lx_account", usercode).navigation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        // Direction 0 enters full screen and hides relatBrower. Direction 1 exits full screen but
        // does not make relatBrower visible again. Any other value is ignored.
        webView.registerHandler("changeDirection", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("CHANGEDIRECTION", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    int direction = jsonObject.getInt("direction");
                    if (direction == 0) {
                        oaBrowserFragment.browerEvent.enterFullScreen();
                        oaBrowserFragment.relatBrower.setVisibility(View.GONE);
                    } else if (direction == 1) {
                        oaBrowserFragment.browerEvent.exitFullScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Records a video with the system camera and returns the result to the fragment under
        // request code 111. Tracking happens only when the permission was already held.
        webView.registerHandler("startVideo", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
                if (PermissionsUtil.allPermissionGranted(mContext, Manifest.permission.CAMERA)) {
                    try {
                        JSONObject extra = new JSONObject();
                        extra.put("url", StringUtils.repNull(webView.getUrl()));
                        BuryStatisticsUtil.onClickTrackWithStringAndJson("STARTVIDEO", extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // 750 * 1024 = 768000 is passed as EXTRA_SIZE_LIMIT, which the platform reads
                    // as bytes. 45 * 1000 = 45000 is passed as EXTRA_DURATION_LIMIT.
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 750 * 1024);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45 * 1000);
                    oaBrowserFragment.startActivityForResult(intent, 111);
                } else {
                    //如果没有权限会自动动态获取
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 750 * 1024);
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45 * 1000);
                            oaBrowserFragment.startActivityForResult(intent, 111);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            Toast.makeText(mContext, R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CAMERA}, false, tipInfo);
                }
            }
        });

        // Shows only a long toast; the payload and callback are unused.
        webView.registerHandler("playVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(mContext, "播放", Toast.LENGTH_LONG).show();

            }
        });

        //录音相关几个方法
        webView.registerHandler("startRecord", new BridgeHandler() {
            // Recording starts on the fragment's soundRecording object once RECORD_AUDIO is
            // granted, either already or through the request.
            @Override
            public void handler(String data, CallBackFunction function) {
                //检查录音权限
                PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
                if (PermissionsUtil.allPermissionGranted(mContext, Manifest.permission.RECORD_AUDIO)) {

                    oaBrowserFragment.soundRecording.startSoundRecording();
                } else {
                    //如果没有权限会自动动态获取
                    PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permission) {
                            oaBrowserFragment.soundRecording.startSoundRecording();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permission) {
                            Toast.makeText(mContext, R.string.permission_recode_audio_hint, Toast
                                    .LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.RECORD_AUDIO}, false, tipInfo);
                }
            }
        });
        // No permission check or tracking: recording is stopped directly on the fragment's
        // recorder.
        webView.registerHandler("stopRecord", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                oaBrowserFragment.soundRecording.stopSoundRecording();

            }
        });
        // Plays back the last recording held by soundRecording.
        webView.registerHandler("playVoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                oaBrowserFragment.soundRecording.startPlayVoice();
            }
        });
        // Stops playback started by playVoice.
        webView.registerHandler("stopVoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                oaBrowserFragment.soundRecording.stopPlayVoice();
            }
        });
        // Uploads the current recording as upload type 2 (uploadImage uses type 1).
        webView.registerHandler("uploadVoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("UPLOADVOICE", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The answer counter, download list, file-path map and token list are reset before
                // the new path is added. Without this, entries from an earlier image upload would
                // stay in the shared collections.
                oaBrowserFragment.uploadsAnswered = 0;
                oaBrowserFragment.imgDownloadHttp.clear();
                oaBrowserFragment.h5filePath.clear();
                oaBrowserFragment.h5token.clear();
                oaBrowserFragment.h5filePath.put("voice", oaBrowserFragment.soundRecording.getSoundRecordingPath());
                // The path is read back from the map just filled, so the "voice" entry and the
                // upload agree.
                oaBrowserFragment.upload(2, oaBrowserFragment.h5filePath.get("voice"));
            }
        });
        // Downloads the voice file for the first token in the fragment's token list into the
        // recording path, reporting progress by posting message codes to the fragment's titleNotic
        // handler.
        webView.registerHandler("downloadVoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("DOWNLOADVOICE", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Download type 2 matches the upload type used by uploadVoice. h5token is passed
                // as the download's token list.
                H5FileDownload mh5FileDownload = new H5FileDownload(mContext, ECloudApp.i()
                        .getLoginInfo(), oaBrowserFragment.soundRecording.getSoundRecordingPath(), 2, ECloudApp.i().getLoginInfo().getUserid(), oaBrowserFragment.h5token);
                mh5FileDownload.setDownloadListener(new H5FileDownload.ContentDownloadListener() {
                    @Override
                    public void onTransferred(int percent, String remoteUrl) {

                        // Each progress report posts 1004 at once. onError and onComplete post
                        // their own code at once and then 1003 one second later.
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1004, 0);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1006, 0);
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1003, 1000);
                    }

                    @Override
                    public void onComplete(String result) {
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1005, 0);
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1003, 1000);
                    }
                });
                // startDownload runs before any file is queued. With an empty token list, nothing
                // is queued and the listener is never called.
                mh5FileDownload.startDownload();
                if (oaBrowserFragment.h5token.size() > 0) {
                    // Only the first token is fetched, even when the list holds more.
                    mh5FileDownload.addDownload(oaBrowserFragment.h5token.get(0));

                }
            }
        });
        // Tracks the call, then hands off to takPic, which handles the camera permission and
        // storage checks.
        webView.registerHandler("takepic", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("TAKEPIC", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                takPic(mContext, oaBrowserFragment);
            }
        });

        // Chooses the photo source from chooseImageType. The payload must carry it as an integer,
        // or the call ends in the catch.
        webView.registerHandler("chooseImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("CHOOSEIMAGE", extra);
                    JSONObject jsonObject = new JSONObject(data);
                    // 0 opens the camera, 1 opens the album picker and 2 asks the user with a
                    // dialog. Any other value does nothing.
                    final int chooseType = jsonObject.getInt("chooseImageType");// 0 表示拍照 1 表示选择相册 2 表示弹框选择
                    if (chooseType == 0) {
                        // 拍照
                        takPic(mContext, oaBrowserFragment);
                    } else if (chooseType == 1) {
                        albumSelection(mContext);
                    } else if (chooseType == 2) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        // The dialog lists album_select, and the item order is the reverse of
                        // chooseImageType: item 0 opens the album and item 1 the camera.
                        dialog.setItems(oaBrowserFragment.album_select, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    albumSelection(mContext);
                                } else if (which == 1) {
                                    takPic(mContext, oaBrowserFragment);  // 拍照
                                }
                                dialog.dismiss();

                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Previews locally selected images from the fragment's imgPath list. Storage must be
        // mounted with enough free space, and at least one image must be selected.
        webView.registerHandler("previewpic", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("PREVIEWPIC", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ECloudApp.i();
                // Each failed check shows a toast and returns before the viewer is opened.
                if (!FileHelper.isSDCardMounted()) // 判断sdcard是否存在
                {
                    Toast.makeText(mContext, "SD卡未准备", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Less than 2 reported by getSDFreeSize counts as not enough space.
                if (FileHelper.getSDFreeSize() < 2) {
                    Toast.makeText(mContext, "SD卡空间不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (oaBrowserFragment.imgPath.size() == 0) {
                    Toast.makeText(mContext, "您还未选择图片，无法预览", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, H5ImageViewActivity.class);
                intent.putStringArrayListExtra("H5TIMGPATHS", oaBrowserFragment.imgPath);
                mContext.startActivity(intent);

            }
        });

        //图片预览
        webView.registerHandler("previewImage", new BridgeHandler() {
            // Opens the image viewer on remote URLs. "current" is the focused image, "urls" a JSON
            // array text and "watermark" an optional overlay text. Missing keys become "".
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("PREVIEWIMAGE", extra);
                    JSONObject jb = new JSONObject(data);
                    String imgUrl = jb.has("current") ? jb.getString("current") : "";
                    String imgUrls = jb.has("urls") ? jb.getString("urls") : "";
                    String waterMarks = jb.has("watermark") ? jb.getString("watermark") : "";
                    // httpImgUrl is cleared first, so the viewer never shows images from an
                    // earlier call.
                    oaBrowserFragment.httpImgUrl.clear();
                    if (null != imgUrls && imgUrls.length() > 10) {//长度大于10时按图片地址数组解析
                        JSONArray ary = new JSONArray(imgUrls);
                        for (int i = 0; i < ary.length(); i++) {
                            oaBrowserFragment.httpImgUrl.add(ary.getString(i));
                        }

                    } else {
                        oaBrowserFragment.httpImgUrl.add(imgUrl);
                    }
                    Intent intent = new Intent(mContext, H5ImageViewActivity.class);
                    intent.putStringArrayListExtra("H5TIMGPATHS", oaBrowserFragment.httpImgUrl);
                    // The watermark extra is added only when StringUtils.isNull says the text is
                    // present.
                    if (!StringUtils.isNull(waterMarks)) {
                        intent.putExtra("WATERMARK", waterMarks);
                    }
                    // The focused URL is passed separately from the list under
                    // H5ImageViewActivityCURRENT.
                    intent.putExtra("H5ImageViewActivityCURRENT", imgUrl);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Uploads the images recorded in the fragment's h5filePath map as upload type 1. Without a
        // network, it shows a dialog and uploads nothing.
        webView.registerHandler("uploadImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("UPLOADIMAGE", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 网络不可用时提示，不进行上传
                if (!NetworkUtil.isNetworkAvaliable(mContext)) {
                    // The dialog has only an OK button with no listener, so dismissing it simply
                    // ends the call.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(mContext.getResources().getString(R.string.hint));
                    dialog.setMessage(mContext.getResources().getString(R.string.no_network_notify_title));
                    dialog.setNegativeButton(mContext.getResources().getString(R.string.ok), null);//设置按钮
                    //显示对话框
                    dialog.show();
                    return;
                }
                // The answer counter and token list are reset, but h5filePath is kept because it
                // holds the files to send.
                oaBrowserFragment.uploadsAnswered = 0;
                oaBrowserFragment.imgDownloadHttp.clear();
                oaBrowserFragment.h5token.clear();
                // With more than one entry, the keys must be "img0" to "img(n-1)", because the
                // loop runs over the map's total size. Example: 3 entries upload img0, img1 and
                // img2 one by one, each with multiImageUpload set to true.
                if (oaBrowserFragment.h5filePath.size() > 1) {
                    for (int i = 0; i < oaBrowserFragment.h5filePath.size(); i++) {
                        //图片大于一张的时候，按照每一个图片单独上传
                        oaBrowserFragment.multiImageUpload = true;
                        // Each image is a separate upload call; the shared state above is reset
                        // once per batch, not per image.
                        oaBrowserFragment.upload(1, oaBrowserFragment.h5filePath.get("img" + i));
                    }
                } else {
                    // A single image is stored under the plain key "img".
                    oaBrowserFragment.multiImageUpload = false;
                    oaBrowserFragment.upload(1, oaBrowserFragment.h5filePath.get("img"));
                }
            }
        });

        // Downloads the files behind the tokens collected by uploads into the recording path as
        // type 1. Progress is shown by posting message codes to titleNotic.
        webView.registerHandler("downloadImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("DOWNLOADIMAGE", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5FileDownload mh5FileDownload = new H5FileDownload(mContext, ECloudApp.i().getLoginInfo(),
                        oaBrowserFragment.soundRecording.getSoundRecordingPath(), 1,
                        ECloudApp.i().getLoginInfo().getUserid(), oaBrowserFragment.h5token);
                mh5FileDownload.setDownloadListener(new H5FileDownload.ContentDownloadListener() {
                    @Override
                    public void onTransferred(int percent, String remoteUrl) {
                    }

                    @Override
                    public void onError(String errorInfo) {
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1006, 0);
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1003, 1000);
                    }

                    @Override
                    public void onComplete(String result) {
                        // Unlike downloadVoice, completion posts 1005 after 2000 ms and 1003 after
                        // 3000 ms. Progress reports post nothing here.
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1005, 2000);
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1003, 3000);
                    }


                });
                mh5FileDownload.startDownload();

                // The branch is chosen by the number of file paths, but the loop runs over
                // h5token. Example: two tokens post message 1007 with arg1 1 and then 2, each
                // followed by queueing that token.
                if (oaBrowserFragment.h5filePath.size() > 1) {
                    for (int i = 0; i < oaBrowserFragment.h5token.size(); i++) {
                        // A new Message is created for each pass, because a Message cannot be
                        // queued twice while it is still pending.
                        Message message = new Message();
                        message.what = 1007;
                        message.arg1 = (i + 1);
                        oaBrowserFragment.titleNotic.sendMessageDelayed(message, 0);
                        mh5FileDownload.addDownload(oaBrowserFragment.h5token.get(i));
                    }
                } else {
                    // In the single-file case, only the first token is queued, and only when one
                    // exists.
                    if (oaBrowserFragment.h5token.size() > 0) {
                        oaBrowserFragment.titleNotic.sendEmptyMessageDelayed(1004, 0);
                        mh5FileDownload.addDownload(oaBrowserFragment.h5token.get(0));
                    }

                }
            }
        });

        // Reloads the current page in the same web view after tracking.
        webView.registerHandler("reloadPageDo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("RELOADPAGEDO", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.reload();
            }
        });

        //打开应用中心
        webView.registerHandler("openAppCenter", new BridgeHandler() {
            // Routes the payload's required "schemaUri" through SchemeUtil.openCommonURI. An empty
            // value does nothing; a missing key throws and is only printed.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("OPENAPPCENTER", extra);
                    JSONObject jb = new JSONObject(data);
                    String schemaUri = jb.getString("schemaUri");
                    if (!TextUtils.isEmpty(schemaUri)) { //不为空的时候路由获取值

                        SchemeUtil.openCommonURI(mContext, schemaUri, true);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
//刷新token

        webView.registerHandler("refreshtoken", new BridgeHandler() {
            // Refreshes the login token only when both the stored refresh token and the account
            // are non-empty. The page gets no answer through the callback.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("REFRESHTOKEN", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both values come from the same stored token bean, read fresh on each call.
                String refershToken = UserInfoManager.getTokenBean().getRefreshToken();
                String lxaCount = UserInfoManager.getTokenBean().getLxAccount();
                if (!TextUtils.isEmpty(refershToken) && !TextUtils.isEmpty(lxaCount)) {
                    getRefreshToken(refershToken, lxaCount);//刷新token
                }

            }
        });
        // Same routing as openAppCenter, including the empty and missing "schemaUri" cases; only
        // the tracking event name differs.
        webView.registerHandler("jumpLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("url", StringUtils.repNull(webView.getUrl()));
                    BuryStatisticsUtil.onClickTrackWithStringAndJson("JUMPLOGIN", extra);
                    JSONObject jb = new JSONObject(data);
                    String schemaUri = jb.getString("schemaUri");
                    if (!TextUtils.isEmpty(schemaUri)) { //不为空的时候路由获取值
                        SchemeUtil.openCommonURI(mContext, schemaUri, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 刷新token
     *
     * @param refershToken
     * @param lxaCount
     */
    private static void getRefreshToken(String refershToken, String lxaCount) {
        // Delegates straight to the RefreshTokenManager singleton; this method returns nothing and
        // handles no errors itself.
        RefreshTokenManager.getInstance().getRefreshToken(refershToken, lxaCount);
    }

    /**
     * 调用讯飞的语言识别功能
     */
    private static void callXunFeiSpeech(Context mContext, final BridgeWebView webView) {
        // Tracking is sent here rather than in the handler, so it is logged both when the
        // permission was already held and when it was granted through the request.
        try {
            JSONObject extra = new JSONObject();
            extra.put("url", StringUtils.repNull(webView.getUrl()));
            BuryStatisticsUtil.onClickTrackWithStringAndJson("GETRECOGNISETEXTRESULT", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new recognizer is created and initialised for every call; nothing is kept between
        // calls.
        XunFeiSpeechUtils xunFeiSpeechUtils = new XunFeiSpeechUtils();
        xunFeiSpeechUtils.initRecognizer(mContext);
        // The listener is set before startSpeech, so a result that arrives quickly is not missed.
        xunFeiSpeechUtils.setRecognizerFinishListener(new XunFeiSpeechUtils.RecognizerFinishListener() {
            @Override
            public void onRecognizerFinish(String parseResult) {
                // An empty recognition result is dropped, and the page receives nothing for that
                // attempt.
                if (TextUtils.isEmpty(parseResult)) {
                    return;
                }
                String h5RecogniseResult = JsonUtil.getH5Result("result", parseResult);

                // The check applies to the string returned by getH5Result, so the trailing
                // full-width full stop is removed only when that returned string ends with it.
                if (h5RecogniseResult != null && !h5RecogniseResult.equals("") && h5RecogniseResult.endsWith("。")) {
                    h5RecogniseResult = h5RecogniseResult.substring(0, h5RecogniseResult.length() - 1);//去掉结尾的句号
                }
                if (webView != null) {
                    // The text is pushed to the page's setRecogniseResult function with no
                    // response callback.
                    webView.callHandler("setRecogniseResult", h5RecogniseResult, null);
                }
            }
        });
        // Starts listening; the result arrives asynchronously through the listener set above.
        xunFeiSpeechUtils.startSpeech();//启动讯飞语言识别
    }

    /**
     * <br> 功能描述:读取系统日历
     *
     * @param mContext 上下文
     * @param data     起始时间和终止时间
     * @param webView  js和java的主要连接点
     */
    private static void getSystemSchedule(Context mContext, String data, final BridgeWebView webView) {
        // Queries calendar events whose start falls between "leftTime" and "rightTime" and sends
        // them to the page's returnSystemSchedule function. The cursor is declared outside the try
        // so that finally can close it.
        Cursor cursor = null;
        try {
            JSONObject extra = new JSONObject();
            extra.put("url", StringUtils.repNull(webView.getUrl()));
            BuryStatisticsUtil.onClickTrackWithStringAndJson("GETSYSTEMSCHEDULE", extra);
            JSONObject json = new JSONObject(data);
            // Both bounds are optional. leftTime defaults to "0" and rightTime to the current time
            // in milliseconds, so {} selects events from the epoch up to now. Both are bound as
            // selection arguments.
            cursor = mContext.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), new
                    String[]{
                    "title", "dtstart", "rrule", "dtend"}, "dtstart Between ? And ? ", new String[]{json.optString
                    ("leftTime", "0"), json.optString("rightTime", "" + System.currentTimeMillis())}, null);
            // When the query finds no events, or returns null, the page receives no call at all,
            // not even an empty array.
            if (cursor != null && cursor.getCount() > 0) {
                JSONArray jsonArray = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    // Column names are mapped to the page's field names: title to content, dtstart
                    // to datetime, rrule to repeatRemind and dtend to endtime. All values are read
                    // as strings.
                    for (int count = 0; count < cursor.getColumnCount(); count++) {
                        String columnsName = cursor.getColumnName(count);
                        if ("title".equals(columnsName)) {
                            jsonObject.put("content", cursor.getString(count));
                        }
                        if ("dtstart".equals(columnsName)) {
                            jsonObject.put("datetime", cursor.getString(count));
                        }
                        if ("rrule".equals(columnsName)) {
                            jsonObject.put("repeatRemind", cursor.getString(count));
                        }
                        if ("dtend".equals(columnsName)) {
                            jsonObject.put("endtime", cursor.getString(count));
                        }
                    }
                    jsonArray.put(jsonObject);
                }
                // The full result array is written to the log before it is sent.
                LogUtil.e("", jsonArray.toString());
                //h5添加回调方法
                webView.callHandler("returnSystemSchedule", jsonArray.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally closes the cursor on success and on any exception alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 选择相册
     */
    private static void albumSelection(Context mContext) {
        // Opens the image picker only when storage is mounted and getSDFreeSize reports at least
        // 2; otherwise it shows a toast.
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(mContext, "SD卡未准备", Toast.LENGTH_SHORT).show();
        } else if ((FileHelper.getSDFreeSize()) < 2) {
            Toast.makeText(mContext, "SD卡空间不足", Toast.LENGTH_SHORT).show();
        } else {
            int SELECT_IMG_NUM = 9; //选择几张
            // At most 9 images can be picked. The Context is cast to Activity, which the picker
            // requires here.
            ImagePickerConfig.getInstance().imagePickerConfig((Activity) mContext, SELECT_IMG_NUM, false, 2);
        }
    }

    /**
     * 拍照
     *
     * @param mContext
     * @param oaBrowserFragment
     */
    private static void takPic(final Context mContext, final OaBrowserFragment oaBrowserFragment) {
        // Checks the camera permission and goes on to toTakePic, either at once or from
        // permissionGranted; on denial only a toast is shown.
        PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("注意:", "我就是想操作你的存储卡", "拒绝", "打开权限");
        if (PermissionsUtil.allPermissionGranted(mContext, Manifest.permission.CAMERA)) {
            toTakePic(mContext, oaBrowserFragment);
        } else {
            //如果没有权限会自动动态获取
            PermissionsUtil.requestPermission(mContext, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    toTakePic(mContext, oaBrowserFragment);
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    Toast.makeText(mContext, R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
                }
            }, new String[]{Manifest.permission.CAMERA}, false, tipInfo);
        }
    }

    /**
     * 拍照进行中
     *
     * @param mContext
     * @param oaBrowserFragment
     */
    private static void toTakePic(Context mContext, OaBrowserFragment oaBrowserFragment) {
        // Checks that storage is mounted and has enough free space, then starts the camera with an
        // output file inside the current user's folder. The result returns to the fragment under
        // request code 102.
        ECloudApp app = ECloudApp.i();
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(mContext, "SD卡未准备", Toast.LENGTH_SHORT).show();
            return;
        }
        if ((FileHelper.getSDFreeSize()) < 2) {
            Toast.makeText(mContext, "SD卡空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is fixed per user, so each new photo overwrites the previous one.
        String path = FileHelper.ecloud_root + "/" + app.getLoginInfo().getUsercode() + "/h5takPic/images/" +
                "/mypicture.jpg";
        // The target folder is created first, because the camera app only writes the file and does
        // not create missing directories.
        File file = new File(FileHelper.ecloud_root + "/" + app.getLoginInfo().getUsercode() + "/h5takPic/images/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The Uri is built by AppVersionCompatUtils, not by Uri.fromFile directly.
        Uri fileUri = AppVersionCompatUtils.getUri(new File(path));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用相机拍照
        // With EXTRA_OUTPUT, the camera writes the full-size image to that file instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        oaBrowserFragment.startActivityForResult(intent, 102);
    }
}
