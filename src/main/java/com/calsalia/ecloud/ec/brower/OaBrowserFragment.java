/*
 * Hosts a bridged web view in a fragment and connects the page to native features. Setters push
 * the configuration in before onCreateView, which builds the views, registers the bridge handlers
 * and, unless a content activity was set, loads the URL at once with any given cookies. While the
 * page runs, the title bar, progress bar and video holder follow the page's title, load progress
 * and full-screen requests. Results of activities started for the page come back through
 * onActivityResult, are kept in the shared lists and maps, and reach the page as small JSON
 * objects passed to its handlers.
 */
package com.calsalia.ecloud.ec.brower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.data.api.UploadService;
import com.calsalia.ecloud.data.been.UploadFileBeen;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.imagepicker.ui.ImageGridActivity;
import com.calsalia.modulebase.browser.bridge.BridgeWebView;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page shown by BrowserActivity: a title bar (back, close, title), a bridged web view that the
 * page drives through JsBridageUtil's handlers, and a full-screen holder for page video. It keeps
 * the pictures and voice the page picked or recorded (h5filePath), uploads them (upload) and tells
 * the page the server tokens (h5token). Answers go to the page's handlers named return*.
 */
@Route(path = "/web/oaBrowserFragment")
public class OaBrowserFragment extends Fragment {

    /** Full screen on and off, asked of the hosting activity by the page. */
    public interface iBrowerEvent {
        void enterFullScreen();

        void exitFullScreen();
    }

    /** Cookies as "key=value;key=value", kept in order. */
    public static class BrowserCookie {
        /**
         * The cookie string exactly as given, returned by toStringVlaue.
         */
        private final String value;
        private final HashMap<String, String> map = new HashMap<>();

        public BrowserCookie(String value) {
            this.value = value;
            if (value != null) {
                // Pairs are split at ';' and then at the first '=': "a=1; b=x=y;c" gives a→1 and
                // b→x=y, while "c" and pairs starting with '=' are dropped; a repeated key keeps
                // its last value.
                for (String pair : value.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }

        public HashMap<String, String> toMapValue() {
            // The map itself, not a copy, so a caller that changes it changes this cookie.
            return map;
        }

        /** The cookie string, or null when there is none. */
        public String toStringVlaue() {
            // An empty string counts as no cookie, the same as null.
            return TextUtils.isEmpty(value) ? null : value;
        }
    }

    /**
     * Shown in place of a main page that failed to load.
     */
    private static final String ERROR_PAGE = "file:///android_asset/error/lose.html";
    /**
     * The what codes showNotice understands; MSG_DOWNLOADING_NTH also carries a number in arg1.
     */
    private static final int MSG_RESTORE_TITLE = 1003;
    private static final int MSG_DOWNLOADING = 1004;
    private static final int MSG_DOWNLOADED = 1005;
    private static final int MSG_DOWNLOAD_FAILED = 1006;
    private static final int MSG_DOWNLOADING_NTH = 1007;

    // What JsBridageUtil reads and writes while it serves the page.
    String tag;
    View mWorkCircleLTitleLayout;
    View relatBrower;
    iBrowerEvent browerEvent;
    H5VoiceHelper h5VoiceHelper;
    SoundRecording soundRecording;
    /**
     * Upload replies counted, successes and failures alike, and compared with the expected batch
     * size in uploadAnswered.
     */
    int uploadsAnswered;
    /**
     * When true, a batch is as large as h5filePath; when false every upload is its own batch of
     * one.
     */
    boolean multiImageUpload;
    final ArrayList<String> imgDownloadHttp = new ArrayList<>();
    /**
     * Picked picture paths: key "img" for a single pick, "img0", "img1"... for several.
     */
    final HashMap<String, String> h5filePath = new HashMap<>();
    /**
     * Server tokens from successful uploads, sent to the page as the tokens array.
     */
    final ArrayList<String> h5token = new ArrayList<>();
    final ArrayList<String> imgPath = new ArrayList<>();
    final ArrayList<String> httpImgUrl = new ArrayList<>();
    String[] album_select;
    /**
     * Bound to the main looper so messages posted from any thread change titleView on the UI
     * thread.
     */
    final Handler titleNotic = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            showNotice(msg);
        }
    };

    /**
     * When set, onCreateView does not load, and the host must call load() itself.
     */
    private Activity contentActivity;
    private int userId;
    private String loadUrl;
    private String showhead;
    private String appId;
    private String titlename;
    private String extraData;
    private BrowserCookie browserCookie;
    /**
     * Set in onPageFinished, true only when cookies had been given and a page changed them.
     */
    private boolean cookieUpdate;
    private boolean backToHistoryRefresh;

    private BridgeWebView webView;
    private TextView titleView;
    private View closeButton;
    private ProgressBar progressBar;
    private FrameLayout videoHolder;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private LocationClient locationClient;

    public void setContenttActivity(Activity activity) {
        this.contentActivity = activity;
    }

    public void setBrowerEvent(iBrowerEvent browerEvent) {
        this.browerEvent = browerEvent;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * A URL set here before the view is built wins over the one in the arguments.
     */
    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    /** "0" hides the title bar; anything else shows it. */
    public void setShowhead(String showhead) {
        this.showhead = showhead;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setBrowserCookie(BrowserCookie browserCookie) {
        this.browserCookie = browserCookie;
    }

    public BrowserCookie getBrowserCookie() {
        return browserCookie;
    }

    /** Whether the pages changed the cookies given with setBrowserCookie. */
    public boolean isCookieUpdate() {
        return cookieUpdate;
    }

    public boolean isBackToHistoryRefresh() {
        return backToHistoryRefresh;
    }

    public void setBackToHistoryRefresh(boolean backToHistoryRefresh) {
        this.backToHistoryRefresh = backToHistoryRefresh;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_oa_browser, container, false);
        relatBrower = root.findViewById(R.id.relat_brower);
        mWorkCircleLTitleLayout = root.findViewById(R.id.work_circle_title_layout);
        titleView = (TextView) root.findViewById(R.id.brower_title);
        closeButton = root.findViewById(R.id.brower_close);
        progressBar = (ProgressBar) root.findViewById(R.id.brower_progress);
        videoHolder = (FrameLayout) root.findViewById(R.id.brower_video);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.brower_refresh);
        webView = (BridgeWebView) root.findViewById(R.id.brower_webview);
        album_select = getResources().getStringArray(R.array.brower_album_select);

        root.findViewById(R.id.brower_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Pull-to-refresh is tied to the web view through the bridge view.
        webView.setRefreshLayout(refreshLayout, false);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new PageChromeClient());
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
            // The arguments fill loadUrl only when no setter call gave one.
            if (loadUrl == null) {
                loadUrl = getArguments().getString(BrowserActivity.EXTRA_URL);
            }
        }
        String usercode = ECloudApp.i().getLoginInfo().getUsercode();
        // Recordings go to a folder under the logged-in user's code, so users on one device do not
        // share them.
        soundRecording = new SoundRecording(FileHelper.ecloud_root + usercode + "/h5voice/");
        // Registered before any load so the page's first calls already find the handlers.
        JsBridageUtil.jsRegisterHandler(getActivity(), webView, refreshLayout,
                (LinearLayout) root.findViewById(R.id.fragment_container), this);
        // Without a content activity the fragment loads itself; with one, the host decides when to
        // call load().
        if (contentActivity == null && loadUrl != null) {
            load();
        }
        return root;
    }

    /** Puts the cookies in and opens loadUrl (nothing before the view exists). */
    public void load() {
        // Before onCreateView webView is null, so an early call does nothing and the load has to
        // be asked for again later.
        if (webView == null || TextUtils.isEmpty(loadUrl)) {
            return;
        }
        // Cookies are set for loadUrl before loading so the first request already carries them.
        if (browserCookie != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String key : browserCookie.toMapValue().keySet()) {
                cookieManager.setCookie(loadUrl, key + "=" + browserCookie.toMapValue().get(key));
            }
        }
        titleView.setText(TextUtils.isEmpty(titlename) ? "" : titlename);
        // showhead "0" hides the bar without looking at the URL; otherwise the URL's parameter
        // decides.
        if ("0".equals(showhead)) {
            relatBrower.setVisibility(View.GONE);
        } else {
            initTitleBar(loadUrl);
        }
        webView.loadUrl(loadUrl);
    }

    /** The url's LONGFOR_NAV parameter "0" hides the title bar; any other value shows it. */
    void initTitleBar(String url) {
        String nav = null;
        try {
            nav = Uri.parse(url).getQueryParameter("LONGFOR_NAV");
        } catch (RuntimeException e) {
            // not a hierarchical url: the bar stays
        }
        // The other title layout is always hidden here, whatever the parameter says.
        mWorkCircleLTitleLayout.setVisibility(View.GONE);
        // A parameter value of "0" hides the bar; a missing parameter gives null, and the bar
        // shows.
        relatBrower.setVisibility("0".equals(nav) ? View.GONE : View.VISIBLE);
    }

    public String getCurrentUrl() {
        String url = webView == null ? null : webView.getUrl();
        // Falls back from the web view's current URL to loadUrl, and to "" when neither exists.
        return url != null ? url : (loadUrl == null ? "" : loadUrl);
    }

    public String getAppCachePath() {
        // Needs an attached activity, since getActivity() supplies the cache folder.
        return getActivity().getCacheDir().getAbsolutePath() + File.separator + "webviewCache";
    }

    public boolean isHomePage() {
        // With no view yet there is no history, so this counts as the home page.
        return webView == null || !webView.canGoBack();
    }

    public void goBackHistory() {
        // A pending reload flag on the app makes this back step reload once; clearing the flag
        // keeps later back steps plain.
        webView.goBack();
        if (ECloudApp.i().isReloadWebView) {
            ECloudApp.i().isReloadWebView = false;
            webView.reload();
        }
    }

    /** The previous page, or the screen closes when there is none. */
    void back() {
        if (isHomePage()) {
            getActivity().finish();
        } else {
            goBackHistory();
        }
    }

    public void hideCloseBtn() {
        closeButton.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        // Keeps a title bar hidden by showhead "0" hidden.
        if (!"0".equals(showhead)) {
            relatBrower.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFullScreen() {
        return customView != null;
    }

    public void hideCustomView() {
        // Safe to call twice: the second call finds no custom view and returns.
        if (customView == null) {
            return;
        }
        // The view is removed and forgotten before the web view's callback and the host are told,
        // so isFullScreen is already false when they run.
        videoHolder.removeView(customView);
        videoHolder.setVisibility(View.GONE);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        if (browerEvent != null) {
            browerEvent.exitFullScreen();
        }
    }

    /**
     * Called by the host, not by the fragment lifecycle; it also stops voice playback and any
     * position request still running.
     */
    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
        if (h5VoiceHelper != null) {
            h5VoiceHelper.stop();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /** A scanned code the page asked for (scanQRCode) goes back to it. */
    public void handlerScanResult(String className, String result) {
        // className is not used; every scan result goes to the same handler.
        callPage("returnScanResult", "result", result);
    }

    /** Asks for the position once and tells the page latitude, longitude and address. */
    void restartLocation() {
        // The client and its listener are created once and reused by later calls.
        if (locationClient == null) {
            locationClient = new LocationClient(getActivity().getApplicationContext());
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping on the first fix makes each restart give the page a single answer.
                    locationClient.stop();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("latitude", location.getLatitude());
                        json.put("longitude", location.getLongitude());
                        json.put("address", location.getAddrStr());
                        json.put("locType", location.getLocType());
                    } catch (JSONException e) {
                        return;
                    }
                    webView.callHandler("returnLocation", json.toString(), null);
                }
            });
        }
        // Stopping before starting restarts a request that is still running instead of adding a
        // second.
        locationClient.stop();
        locationClient.start();
    }

    /**
     * Uploads one picked picture (type 1) or the recording (type 2). Its token joins h5token; when
     * every file of the batch is answered the page gets the tokens (returnUploadResult).
     */
    void upload(final int type, String path) {
        // A missing file is answered at once with an error and is not counted among the batch's
        // replies.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            callPage("returnUploadResult", "error", getString(R.string.brower_upload_nofile));
            return;
        }
        // Fixed when the upload starts: three picked pictures with multiImageUpload true give 3,
        // so only the third reply answers the page.
        final int expected = multiImageUpload ? h5filePath.size() : 1;
        File file = new File(path);
        // Type 1 is sent as JPEG; any other type as AMR audio.
        RequestBody body = RequestBody.create(MediaType.parse(type == 1 ? "image/jpeg" : "audio/amr"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        RepositoryManager manager = RepositoryManager.getInstance();
        // The title shows an uploading notice until uploadAnswered restores it for the whole
        // batch.
        titleView.setText(R.string.brower_uploading);
        manager.httpRequest(manager.obtainRetrofitService(UploadService.class).upload(part),
                new DefaultSubscriber<HttpResponseBody<UploadFileBeen>>(true) {
                    @Override
                    protected void onSuccess(HttpResponseBody<UploadFileBeen> result) {
                        // A reply with no token still counts as an answer and shows up in the
                        // page's failed count.
                        if (result.getData() != null && result.getData().getToken() != null) {
                            h5token.add(result.getData().getToken());
                        }
                        uploadAnswered(type, expected);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // Failures count too, so one failed file cannot keep the batch from being
                        // answered.
                        super.onFail(errorMsg);
                        uploadAnswered(type, expected);
                    }
                }, null);
    }

    private void uploadAnswered(int type, int expected) {
        uploadsAnswered++;
        // Replies before the last one only add to the count.
        if (uploadsAnswered < expected) {
            return;
        }
        restoreTitle();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type == 1 ? "image" : "voice");
            json.put("tokens", new JSONArray(h5token));
            // With expected 3 and two tokens collected, failed is 1.
            json.put("failed", expected - h5token.size());
        } catch (JSONException e) {
            return;
        }
        webView.callHandler("returnUploadResult", json.toString(), null);
    }

    /** Started by the activity, whose onActivityResult hands the plain request codes back here. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Going through the activity keeps the request code unchanged, which the plain case values
        // in onActivityResult rely on.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled and failed results are dropped without telling the page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2: // 相册
                ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if (paths != null && !paths.isEmpty()) {
                    picked(paths);
                }
                break;
            case 102: // 拍照
                // The camera writes to this fixed path, so the result intent is not read.
                String photo = FileHelper.ecloud_root + "/" + ECloudApp.i().getLoginInfo().getUsercode()
                        + "/h5takPic/images/" + "/mypicture.jpg";
                ArrayList<String> one = new ArrayList<>();
                one.add(photo);
                picked(one);
                break;
            case 101: // 通讯录选人
                ArrayList<String> ids = data == null ? null : data.getStringArrayListExtra("selectedIds");
                if (ids != null) {
                    callPage("returnSelectContacts", "ids", new JSONArray(ids));
                }
                break;
            case 114: // 组织选择
                // The chosen groups go to the page as a Gson JSON array.
                if (data != null && data.getParcelableArrayListExtra("data") != null) {
                    webView.callHandler("returnSelectGroup", new Gson().toJson(data.getParcelableArrayListExtra("data")), null);
                }
                break;
            case 111: // 录像
                if (data != null && data.getData() != null) {
                    callPage("returnVideo", "uri", data.getData().toString());
                }
                break;
            default:
                break;
        }
    }

    /** Keeps the picked pictures for preview and upload and tells the page their paths. */
    private void picked(ArrayList<String> paths) {
        // Each pick replaces the previous selection entirely.
        imgPath.clear();
        imgPath.addAll(paths);
        h5filePath.clear();
        // One path goes under "img"; three paths go under "img0", "img1" and "img2".
        if (paths.size() == 1) {
            h5filePath.put("img", paths.get(0));
        } else {
            for (int i = 0; i < paths.size(); i++) {
                h5filePath.put("img" + i, paths.get(i));
            }
        }
        // The page gets the local paths, in pick order.
        callPage("returnChooseImage", "localIds", new JSONArray(paths));
    }

    /**
     * Wraps one key and value in a JSON object and passes it to the named page handler; a value
     * JSONObject refuses is dropped without calling the page.
     */
    private void callPage(String handler, String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        webView.callHandler(handler, json.toString(), null);
    }

    private void showNotice(Message msg) {
        switch (msg.what) {
            case MSG_RESTORE_TITLE:
                restoreTitle();
                break;
            case MSG_DOWNLOADING:
                titleView.setText(R.string.brower_downloading);
                break;
            case MSG_DOWNLOADED:
                titleView.setText(R.string.brower_downloaded);
                break;
            case MSG_DOWNLOAD_FAILED:
                titleView.setText(R.string.brower_download_failed);
                break;
            case MSG_DOWNLOADING_NTH:
                // The number in arg1 is put into the downloading text.
                titleView.setText(getString(R.string.brower_downloading_nth, msg.arg1));
                break;
            default:
                break;
        }
    }

    private void restoreTitle() {
        String title = webView == null ? null : webView.getTitle();
        // A fixed title given by setTitlename wins over the page's own title.
        titleView.setText(!TextUtils.isEmpty(titlename) ? titlename : (title == null ? "" : title));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (locationClient != null) {
            locationClient.stop();
        }
        // Pending title messages are dropped so none touches titleView after the view is gone.
        titleNotic.removeCallbacksAndMessages(null);
        if (webView != null) {
            // The web view is destroyed before super.onDestroyView runs.
            webView.destroy();
        }
        super.onDestroyView();
    }

    /** Titles, progress, the lose page on a failed main page, cookie changes and pending back actions. */
    private class PageClient extends BridgeWebView.BridgeClient {

        /** A link no page is behind (an app's own, e.g. a group's join link rce://group/join?key=...) opens the screen that takes it. */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // http and https addresses, and links no installed app can open, stay in the web view;
            // any other scheme opens the app that takes it.
            if (url.startsWith("http") || intent.resolveActivity(view.getContext().getPackageManager()) == null) {
                return false;
            }
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Replaces any upload or download notice left in the title.
            restoreTitle();
            String cookies = CookieManager.getInstance().getCookie(url);
            // Stores the page's cookies when none were known or their pairs differ; a page that
            // sets cookies where none were given leaves cookieUpdate false.
            if (cookies != null && (browserCookie == null
                    || !new BrowserCookie(cookies).toMapValue().equals(browserCookie.toMapValue()))) {
                cookieUpdate = browserCookie != null;
                browserCookie = new BrowserCookie(cookies);
            }
            ECloudApp app = ECloudApp.i();
            // A handler call left pending for when the user comes back runs once on the next
            // finished page and is then cleared; the back flag is reset after every page either
            // way.
            if (app.isBack && app.methodName != null) {
                webView.callHandler(app.methodName, app.methodPara, null);
                app.methodName = null;
                app.methodPara = null;
            }
            app.isBack = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors of images or scripts inside a page are ignored; only a failed main page is
            // swapped for the error page.
            if (request.isForMainFrame()) {
                view.loadUrl(ERROR_PAGE);
            }
        }
    }

    /** Load progress and the page's full-screen video. */
    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's title shows only when no fixed title was given.
            if (TextUtils.isEmpty(titlename)) {
                titleView.setText(title);
            }
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second full-screen request is hidden at once, since the holder shows one view at a
            // time.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            videoHolder.addView(view);
            videoHolder.setVisibility(View.VISIBLE);
            if (browerEvent != null) {
                browerEvent.enterFullScreen();
            }
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }
}
