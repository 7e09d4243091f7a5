/*
 * Hosts a bridged web page in an X5BridgeWebView. onCreate reads the URL, titles, title-bar style,
 * indicator color and orientation from the intent extras, builds the title bar, wires the web
 * view's clients back to this activity, registers the built-in and container-supplied handlers,
 * and loads the page. Page callbacks drive the progress indicator, the title and the close button.
 * Title-bar buttons run their script, then go back, close or reload. Nested pages open as new
 * instances for a result whose script runs here on return. EventBus messages arriving between
 * onStart and onStop are forwarded into the page.
 */
package com.calsalia.app.maia.webkit.x5bridge.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.entity.JsCallbakMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.webkit.BridgeConstants;
import com.calsalia.app.maia.webkit.BridgeUtil;
import com.calsalia.app.maia.webkit.ButtonBean;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.INavBarCallBack;
import com.calsalia.app.maia.webkit.INavigationListener;
import com.calsalia.app.maia.webkit.IRegisterListener;
import com.calsalia.app.maia.webkit.IX5PageProgress;
import com.calsalia.app.maia.webkit.MessageHandler;
import com.calsalia.app.maia.webkit.NavBarHandler;
import com.calsalia.app.maia.webkit.NavigationHandler;
import com.calsalia.app.maia.webkit.NetUtil;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.ResourceHandler;
import com.calsalia.app.maia.webkit.view.actionbar.WebActionBar;
import com.calsalia.app.maia.webkit.view.indicator.AnimProgressIndicatorView;
import com.calsalia.app.maia.webkit.x5bridge.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.x5bridge.X5BridgeWebChromeClient;
import com.calsalia.app.maia.webkit.x5bridge.X5BridgeWebView;
import com.calsalia.app.maia.webkit.x5bridge.X5BridgeWebViewClient;
import com.calsalia.app.maia.webkit.x5bridge.X5BundleHandler;
import com.calsalia.app.maia.webkit.x5bridge.down.X5BrowserDownloadListener;
import com.calsalia.ecloud.aspect.AppAspect;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/maia_jsbridge/page/X5bridge")
public class X5BridgeActivity extends AppCompatActivity implements INavBarCallBack, INavigationListener, IX5PageProgress {

    /**
     * Request code for nested pages started by jumpToWeb; onActivityResult checks it to run the
     * script the child returned through setJsResult.
     */
    private static final int JS_FOR_RESULT = 1500;
    /**
     * Compared against a button action to tell a reload from a plain script call, since both share
     * one switch branch.
     */
    private static final String RELOAD = "reload";

    protected X5BridgeWebView mWebView;
    private AnimProgressIndicatorView mIndicator;
    private FrameLayout mWebViewContainer;

    private X5BridgeWebChromeClient webChromeClient;
    private ResourceHandler resourceHandler;

    private int titleBarBackgroundColor = R.color.maia_webkit_colorDark;
    private int textColor = R.color.maia_webkit_white;
    private int backRes = R.mipmap.maia_webkit_back_dark;
    private WebActionBar titleBar;
    private int titleBarHeight;
    private int titleBarStyle = BridgeConstants.TITLE_BAR_STYLE_LIGHT;

    /**
     * -1 means no indicator color came in the extras; initEasyTitleBar replaces it with a color
     * resource before onCreate reads it.
     */
    private int indicatorColor = -1;
    private int defaultIndicatorColor = R.color.maia_webkit_colorDark;

    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private String url;
    private String strTitle;
    private String strLeftText;
    /**
     * Holds the latest title the page reported; onPageFinished decides whether to adopt it.
     */
    private String strReceivedTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the static onCreate join point, bound to this activity and the saved state, to
        // AppAspect before any other setup runs.
        AppAspect.aspectOf().onActivityOnCreateBefore(Factory.makeJP(onCreateJoinPoint,this,this,savedInstanceState));
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            strTitle = bundle.getString("titleText");
            strLeftText = bundle.getString("leftText");
            url = bundle.getString("url");
            // The style must be read before initEasyTitleBar, which picks the colors and back icon
            // from it; a missing key falls back to the light style.
            titleBarStyle = bundle.getInt("titleBarStyle",BridgeConstants.TITLE_BAR_STYLE_LIGHT);
            indicatorColor = bundle.getInt("indicatorColorId", -1);
            orientation = bundle.getInt("orientation",  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setRequestedOrientation(orientation);
        setContentView(R.layout.maia_webkit_activity_js_bridge);

        // The title bar has to exist before setTitle and setLeftTitle, which write into it
        // directly.
        initEasyTitleBar();
        setTitle(strTitle);
        setLeftTitle(strLeftText);


        //进度条
        mIndicator = (AnimProgressIndicatorView) findViewById(R.id.id_browser_progress_indicator);
        // initEasyTitleBar has already replaced a -1 indicatorColor, so this normally uses the
        // resource chosen there.
        mIndicator.setProgressDrawable(ContextCompat.getDrawable(this,indicatorColor == -1 ? defaultIndicatorColor:indicatorColor));

        //使用X5的WebView
        mWebView = new X5BridgeWebView(this);

        //初始化X5相关设置
        webChromeClient = new X5BridgeWebChromeClient(this, this);
        // This activity is passed as the page-progress and navigation callback, so onPageStarted,
        // onPageFinished, onPageError and onReceivedTitle below are driven by this client.
        mWebView.setWebViewClient(new X5BridgeWebViewClient(mWebView, this,this));//加载H5之后会回调接口
        mWebView.setWebChromeClient(webChromeClient);//网页内相关弹框监听
        mWebView.setDownloadListener(new X5BrowserDownloadListener(this));//下载监听


        //添加到容器中
        mWebViewContainer = (FrameLayout)findViewById(R.id.id_browser_container);
        mWebViewContainer.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //默认注册H5调用原生的事件
        registerWebViewHandler();
        //注册自定义事件
        registerCusWebViewHandler();

        // NetUtil decides whether the requested URL can be loaded; when it cannot, a bundled asset
        // page is shown instead.
        if (!NetUtil.isLoadErrorPage(this, url)) {
            mWebView.loadUrl(url);
        }else{
            mWebView.loadUrl("file:///android_asset/inter.html");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens here and is undone in onStop, so events posted while the activity
        // is stopped are not delivered, apart from sticky ones, which are replayed on the next
        // register.
        EventBus.getDefault().register(this);
    }


    /**
     * Registers the five built-in handlers under fixed names. The photo handler is kept in a field
     * because onActivityResult passes every result to it.
     */
    protected void registerWebViewHandler() {

        resourceHandler =  new ResourceHandler(this);
        registerWebViewHandler("photo", resourceHandler);
        registerWebViewHandler("message", new MessageHandler(this));
        registerWebViewHandler("navigation", new NavigationHandler(this, this));
        registerWebViewHandler("bundle", new X5BundleHandler(this, mWebView));
        registerWebViewHandler("navBar", new NavBarHandler(this));
    }

    /**
     * Adds every handler held in the shared BundleHandlerContainer under its map key, after the
     * built-ins. Handlers that also implement IRegisterListener are told about this activity once
     * they are registered. A null or empty map registers nothing.
     */
    protected void registerCusWebViewHandler() {
        Map<String, IBridgehandler> registerHandlers = BundleHandlerContainer.getInstance().getRegisterHandler();
        if (null == registerHandlers || registerHandlers.isEmpty()) {
            return;
        }

        for (Map.Entry<String, IBridgehandler> entry : registerHandlers.entrySet()) {
            String functionName = entry.getKey();
            IBridgehandler handlerToRegister = entry.getValue();

            registerWebViewHandler(functionName, handlerToRegister);

            if (handlerToRegister instanceof IRegisterListener) {
                IRegisterListener registerListener = (IRegisterListener) handlerToRegister;
                registerListener.onRegister(this);
            }
        }

    }

    public void registerWebViewHandler(String functionName, IBridgehandler handler) {
        mWebView.registerHandler(functionName, handler);
    }



    public X5BridgeWebView getWebView() {
        return mWebView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resourceHandler.onResultIntercept(mWebView,requestCode, resultCode, data);

        if (requestCode == JS_FOR_RESULT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String js = data.getStringExtra("js");
                BridgeUtil.requestJsMethod(mWebView, js);
            }
        } else if (requestCode == 104
                || requestCode == 101
                ||requestCode == 102) {
                webChromeClient.onResult(requestCode, resultCode, data);

        }

    }


    @Override
    public void setButtons(List<ButtonBean> leftButtons, List<ButtonBean> rightButtons) {

        ButtonBean leftButton = null;
        ButtonBean rightButton = null;

        ButtonBean otherLeftButton = null;
        ButtonBean otherRightButton = null;

        if (null != leftButtons && (!leftButtons.isEmpty())) {
            leftButton = leftButtons.get(0);
            if (leftButtons.size() >= 2) {
                otherLeftButton = leftButtons.get(1);
            }
        }

        if (null != rightButtons && (!rightButtons.isEmpty())) {
            rightButton = rightButtons.get(0);
            if (rightButtons.size() >= 2) {
                otherRightButton = rightButtons.get(1);
            }
        }

        if (null != leftButton) {
            setButtons(leftButton, otherLeftButton, rightButton, otherRightButton);
        } else {
            //默认返回按钮
            setButtons(ButtonBean.newBackButton(), otherLeftButton, rightButton, otherRightButton);
        }

    }


    @Override
    public void setTitle(String title) {
        // Empty or null titles are ignored, so the current title stays.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void setLeftTitle(String leftTitle) {
        if (!TextUtils.isEmpty(leftTitle)) {
            titleBar.getBackButton().setTitle(leftTitle);
        }
    }


    /**************************************************************/
    /********************根据titleBarStyle 初始化标题栏**************/
    /**************************************************************/
    private void initEasyTitleBar() {

        titleBar = findViewById(R.id.id_browser_action_bar);
        titleBar.setVisibility(View.VISIBLE);

        if (titleBarStyle != BridgeConstants.TITLE_BAR_STYLE_DARK) {
            backRes = R.mipmap.maia_webkit_icon_back_light;
            textColor = R.color.maia_webkit_colorTitleLight;
            titleBarBackgroundColor = R.color.maia_webkit_white;
            if (indicatorColor == -1) {
                indicatorColor = R.color.maia_webkit_colorDark;
            }
        } else {
            backRes = R.mipmap.maia_webkit_back_dark;
            textColor = R.color.maia_webkit_white;
            titleBarBackgroundColor = R.color.maia_webkit_colorDark;
            if (indicatorColor == -1) {
                indicatorColor = R.color.maia_webkit_colorDark;
            }
        }

        titleBar.initTitleBarStyle(ContextCompat.getColor(this, titleBarBackgroundColor)
                , backRes, ContextCompat.getColor(this, textColor));

        titleBar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon's own click listener always closes the activity, whatever the page
                // history holds.
                X5BridgeActivity.this.finish();
            }
        });

        //默认返回按钮
        setButtons(ButtonBean.newBackButton(), null, null, null);

    }

    /**
     * 打开新的页面，当前页面的标题作为新页面左侧的文字
     *
     * @param url      需要跳转的url
     * @param text     新页面的标题
     * @param ori      屏幕方向，可传ActivityInfo中的方向
     */
    @Override
    public void jumpToWeb(String url, String text, int ori,int htmlTitle) {
        Intent intent = new Intent(this, X5BridgeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("titleText",text);
        }
        if (!TextUtils.isEmpty(strTitle)) {
            bundle.putString("leftText", strTitle);
        }
        bundle.putInt("orientation",ori);
        bundle.putInt("titleBarStyle",titleBarStyle);
        intent.putExtras(bundle);
        this.startActivityForResult(intent,JS_FOR_RESULT);
    }


    @Override
    public void setJsResult(String msg) {
        Intent intent = new Intent();
        intent.putExtra("js", msg);
        setResult(Activity.RESULT_OK,intent);
    }

    @Override
    public void goBack() {
        // Steps back through the web history first, and leaves the activity only when there is
        // none.
        if(mWebView != null && mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public void reLoad() {
        if(mWebView != null){
            mWebView.reload();
        }
    }

    @Override
    public void setLeftButtons(List<ButtonBean> leftButtons) {

    }

    @Override
    public void setRightButtons(List<ButtonBean> rightButtons) {

    }



    /**
     * 关闭页面
     */
    public void close(String js) {
        BridgeUtil.requestJsMethod(mWebView,js);
        finish();
    }

    /**
     * 返回本页面的上一级页面
     */
    public void back(String js){
        BridgeUtil.requestJsMethod(mWebView,js);
        if (mWebView != null) {
            if (!mWebView.canGoBack()) {
                finish();
            } else {
                mWebView.goBack();
            }
        }
    }


    /**
     * 刷新当前页面
     */
    protected void reload(String js) {
        BridgeUtil.requestJsMethod(mWebView, js);
        if (mWebView != null) {
            mWebView.reload();
        }
    }


    /**************************************************************/
    /****************************标题栏按钮设置*********************/
    /**************************************************************/
    private void setButtons(ButtonBean backButton, ButtonBean closeButton, ButtonBean rightFirstButton, ButtonBean rightSecondButton) {
        if (null == titleBar || null == backButton) {
            return;
        }


        //返回按钮为backclose时，左侧需要一个关闭按钮
        if ("backclose".equals(backButton.getAction())) {
            if (null != closeButton &&
                    (!TextUtils.isEmpty(closeButton.getImage())
                            || !TextUtils.isEmpty(closeButton.getTitle()))) {
                closeButton.setAction("close");
            } else {
                closeButton = ButtonBean.newCloseButton();
            }

        }

        final ButtonBean finalCloseButton = closeButton;
        ButtonBean.onBtnClickListener btnClickListener = new ButtonBean.onBtnClickListener() {
            @Override
            public void onClick(String action, String js) {

                if (TextUtils.isEmpty(action)) {
                    return;
                }

                switch (action) {
                    case "back":
                    case "backclose":
                        back(js);
                        break;

                    case "lefttitle":
                    case "close":
                        close(js);
                        break;

                    case "js":
                    case "reload":
                        if (RELOAD.equals(action)) {
                            reload(js);
                        } else {
                            BridgeUtil.requestJsMethod(mWebView, js);
                        }
                        break;
                }
            }

        };


        // Only the back and close buttons take the style's back icon; the right buttons keep their
        // own look.
        backButton.setBackRes(backRes);
        //为按钮设置点击监听器
        backButton.setOnBtnClickListener(btnClickListener);

        if (null != finalCloseButton) {
            finalCloseButton.setBackRes(backRes);
            finalCloseButton.setOnBtnClickListener(btnClickListener);
        }

        if (null != rightFirstButton) {
            rightFirstButton.setOnBtnClickListener(btnClickListener);
        }

        if (null != rightSecondButton) {
            rightSecondButton.setOnBtnClickListener(btnClickListener);
        }


        // The can-go-back flag lets the bar decide on the close button from the current web
        // history.
        titleBar.showButtons(backButton, finalCloseButton, rightFirstButton, rightSecondButton, isCanGoBack());

    }


    //forX5

    @Override
    public void onPageProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onPageStarted(WebView view, String url) {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.start();
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.GONE);
            mIndicator.complete();
        }


        // Adopts the received title only if it is non-empty, differs from the current title, and
        // contains none of the listed error markers. For example, "Order list" replaces "Shop",
        // while "404 Not Found" is ignored and the old title stays.
        if ((!TextUtils.isEmpty(strReceivedTitle) && !strReceivedTitle.equals(strTitle)
                && !strReceivedTitle.contains("error") && !strReceivedTitle.contains("404")
                && !strReceivedTitle.contains("500") && !strReceivedTitle.contains("网络不佳"))) {

            strTitle = strReceivedTitle;
            setTitle(strReceivedTitle);
        }


        if (titleBar != null) {
            // Re-evaluated after every load because the web history may have grown or shrunk.
            titleBar.showCloseButton(mWebView.canGoBack());
        }
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {

        // Timeouts and connection failures get the connection-failure page; every other error code
        // gets the generic error page.
        if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT) {
            NetUtil.loadErrorNetWorkConnectionFail(view);
        } else {
            NetUtil.loadError(view);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Only recorded here. It reaches the title bar in onPageFinished, after filtering.
        strReceivedTitle = title;
    }

    @Override
    public void onReceivedHttpError(WebView view, int statusCode) {
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows web history first and falls back to the default behavior
        // only when the page cannot go back.
        if ((mWebView != null) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    private boolean isCanGoBack() {
        if (null != mWebView) {
            return mWebView.canGoBack();
        }


        return false;
    }


    /*原生调用JS 固定格式*/
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void dealEvent(JsCallbakMessage msg) {
        mWebView.callJS(msg.getStrMethod(), msg.getStrParam());
    }

    /*原生调用JS 粘性事件 固定格式*/
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 0)
    public void dealStickyEvent(JsCallbakMessage msg) {
        mWebView.callJS(msg.getStrMethod(), msg.getStrParam());
        EventBus.getDefault().removeStickyEvent(msg);
    }

    /*处理结果消息*/
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void dealEvent(ResultMessage msg) {
        // Passes result messages to the web view, which handles them itself.
        mWebView.handlderResultMessage(msg);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Guarded because unregistering an object EventBus does not hold is an error.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is detached from its container before it is destroyed.
            if (mWebViewContainer != null)
                mWebViewContainer.removeView(mWebView);
            mWebView.destroy();
        }
        super.onDestroy();
    }


    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    static {
        initJoinPoints();
    }

    /**
     * Builds the static method-execution join point for onCreate that onCreate passes to
     * AppAspect. It runs once, from the static initializer, before any instance is created.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("X5BridgeActivity.java", X5BridgeActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.calsalia.app.maia.webkit.x5bridge.ui.X5BridgeActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 79);
    }
}
