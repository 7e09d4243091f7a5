/*
 * Hosts a bridged WebView page. onCreate reads the title, style, orientation and URL extras,
 * builds the title bar and web view, registers built-in and shared JS handlers, and then loads the
 * page. The web-view clients call back into this activity through the navigation, nav-bar and
 * progress interfaces to update the title, buttons, progress indicator and error page. Native code
 * reaches the page through EventBus messages, which arrive only while the activity is between
 * onStart and onStop. Nested pages opened by jumpToWeb return a JS snippet through the activity
 * result, and the parent runs it in its own web view.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.calsalia.app.maia.base.entity.JsCallbakNormalMessage;
import com.calsalia.app.maia.base.entity.JsCallbakStickyMessage;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.BridgeConstants;
import com.calsalia.app.maia.webkit.BridgeUtil;
import com.calsalia.app.maia.webkit.BridgeWebChromeClient;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.BundleHandler;
import com.calsalia.app.maia.webkit.ButtonBean;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.INavBarCallBack;
import com.calsalia.app.maia.webkit.INavigationListener;
import com.calsalia.app.maia.webkit.IPageProgress;
import com.calsalia.app.maia.webkit.IRegisterListener;
import com.calsalia.app.maia.webkit.MessageHandler;
import com.calsalia.app.maia.webkit.NavBarHandler;
import com.calsalia.app.maia.webkit.NavigationHandler;
import com.calsalia.app.maia.webkit.NetUtil;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.ResourceHandler;
import com.calsalia.app.maia.webkit.download.BrowserDownloadListener;
import com.calsalia.app.maia.webkit.view.actionbar.WebActionBar;
import com.calsalia.app.maia.webkit.view.indicator.AnimProgressIndicatorView;
import com.calsalia.app.maia.webkit.x5bridge.BundleHandlerContainer;
import com.calsalia.ecloud.aspect.AppAspect;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/maia_jsbridge/page/jsbridge")
public class JsBridgeActivity extends AppCompatActivity   implements INavBarCallBack, INavigationListener,IPageProgress {
    //webview
    protected BridgeWebView mWebView;
    private AnimProgressIndicatorView mIndicator;
    private BridgeWebChromeClient webChromeClient;

    //titile
    private String strTitle, strLeftText;

    /**
     * Compared with BridgeConstants.SHOW_HTML_TITLE in onPageFinished; only then does the
     * document's own title replace the shown one.
     */
    private int  htmlTitle;//是否讲html中的title作为标题

    /**
     * Last title reported by the chrome client, held until the page finishes so it is applied once
     * per load.
     */
    private String strReceivedTitle;
    private WebActionBar titleBar;


    //  intent-extra
    private String url;

    private static final String RELOAD = "reload";
    /**
     * ErrorPage
     */
    private boolean dealHttpError;//处理http error

    private View errorPage;
    private ImageView ivErrorPageImg;
    private TextView  tvErrorPageTxt;

    //Container
    private FrameLayout mWebViewContainer;
    //Style
    private int titleBarBackgroundColor = R.color.maia_webkit_colorDark;
    private int textColor = R.color.maia_webkit_white;
    private int backRes = R.mipmap.maia_webkit_back_dark;
    private int titleBarStyle=BridgeConstants.TITLE_BAR_STYLE_LIGHT;
    /**
     * -1 means unset; initEasyTitleBar replaces it, and otherwise onCreate falls back to
     * defaultIndicatorColor.
     */
    private int indicatorColor=-1;
    private int defaultIndicatorColor=R.color.maia_webkit_colorDark;
    private ResourceHandler resourceHandler;

    /**
     * Request code for nested pages opened by jumpToWeb; their result carries a "js" extra that
     * onActivityResult runs here.
     */
    private static final int JS_FOR_RESULT = 1500;
    private int orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point and aspect call run before super.onCreate, so the aspect sees the
        // activity before any setup.
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        Bundle bundle=  getIntent().getExtras();
        if(bundle!=null) {
            strTitle = bundle.getString("titleText");
            strLeftText = bundle.getString("leftText");
            url = bundle.getString("url");
            // Each key has its own default, so a bundle without "titleBarStyle" still gets the
            // light style.
            titleBarStyle = bundle.getInt("titleBarStyle",BridgeConstants.TITLE_BAR_STYLE_LIGHT);
            indicatorColor = bundle.getInt("indicatorColorId",-1);
            orientation=bundle.getInt("orientation",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            htmlTitle=bundle.getInt("htmlTitle",BridgeConstants.SHOW_HTML_TITLE);
        }

        // Orientation is requested before the layout is inflated.
        setRequestedOrientation(orientation);
        setContentView(R.layout.maia_webkit_activity_js_bridge);
        // Without extras the title bar is never initialized and stays null; setButtons and
        // onPageFinished check for this.
        if(bundle!=null) {
            LogUtils.d(strTitle + "|" + strLeftText);
            initEasyTitleBar();
            setTitle(strTitle);
            setLeftTitle(strLeftText);
        }
        mIndicator=(AnimProgressIndicatorView)findViewById(R.id.id_browser_progress_indicator);
        // Runs after initEasyTitleBar, so the indicator colour chosen by the title style is used;
        // the colour resource is passed as a drawable.
        mIndicator.setProgressDrawable(ContextCompat.getDrawable(this,indicatorColor==-1?defaultIndicatorColor:indicatorColor));

        mWebView=new BridgeWebView(this);
        // This activity is passed twice, as the navigation and progress callback targets the
        // client reports to.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView, this, this, dealHttpError));
        webChromeClient = new BridgeWebChromeClient(this,this);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setDownloadListener(new BrowserDownloadListener(this));
        mWebViewContainer = (FrameLayout) findViewById(R.id.id_browser_container);
        mWebViewContainer.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Built-in handlers are registered first, then those placed in the shared container
        // through the bridge service.
        registerWebViewHandler();
        //注册原生注册的交互方法
        registerCusWebViewHandler();


        // When NetUtil.isLoadErrorPage reports true for the URL, a bundled asset page is loaded in
        // its place.
        if (NetUtil.isLoadErrorPage(this, url))
            mWebView.loadUrl("file:///android_asset/inter.html");
        else
            mWebView.loadUrl(url);

        errorPage = findViewById(R.id.id_browser_error_page);
        ivErrorPageImg = (ImageView) errorPage.findViewById(R.id.iv_webkit_error_img);
        tvErrorPageTxt = (TextView) errorPage.findViewById(R.id.tv_webkit_error_txt);

    }

    @Override
    protected void onStart() {
        // Each start resets the views, so an error page shown before the activity was stopped is
        // hidden on return. Registering here lets sticky messages posted while stopped be
        // delivered now.
        super.onStart();
        //默认隐藏错误页面webview
        mWebView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
        EventBus.getDefault().register(this);

    }

    /**
     * 注册内置的js交互方法
     */
    protected void registerWebViewHandler() {
            // Kept in a field because onActivityResult forwards every result to it.
            resourceHandler=new ResourceHandler(this);
            registerWebViewHandler("photo", resourceHandler);
            registerWebViewHandler("message",new MessageHandler(this));
            registerWebViewHandler("navigation", new NavigationHandler(this,this));
            registerWebViewHandler("bundle", new BundleHandler(this, mWebView));
            registerWebViewHandler("navBar", new NavBarHandler(this));
    }

    private void registerCusWebViewHandler() {
        // Reads the handlers stored through JsBridgeServiceImpl.registerHandler; a null or empty
        // map registers nothing.
        Map<String,IBridgehandler>   mapCusHandler=BundleHandlerContainer.getInstance().getRegisterHandler();
        if(mapCusHandler!=null&&!mapCusHandler.isEmpty()){
            for(Map.Entry<String,IBridgehandler>  item:mapCusHandler.entrySet()){
                final String handlerName=item.getKey();
                final IBridgehandler handler=item.getValue();
                registerWebViewHandler(handlerName,handler);
                // Handlers that implement IRegisterListener are handed this activity after they
                // are registered.
                if(handler instanceof IRegisterListener)
                    ((IRegisterListener)handler).onRegister(this);
            }

        }
    }

    private void registerWebViewHandler(String strAction, IBridgehandler handler) {
        mWebView.registerHandler(strAction, handler);
    }

    public BridgeWebView getWebView() {
        return mWebView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the resource handler first, whatever the request code, before the
        // code-specific branches below.
        resourceHandler.onResultIntercept(mWebView,requestCode,resultCode,data);
        // Only an OK result with data runs the child's JS; a cancelled child page leaves this page
        // untouched.
        if (requestCode == JS_FOR_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    final   String js = data.getStringExtra("js");
                    BridgeUtil.requestJsMethod(mWebView, js);
                }
            }
        } else if(requestCode==BridgeWebChromeClient.CODE_H5_FILE_CHOOSE
                 ||requestCode==BridgeWebChromeClient.CODE_H5_PHOTO_CHOOSE
                  ||requestCode==BridgeWebChromeClient.CODE_H5_PHOTO_TAKE){
            // These three file and photo codes belong to the chrome client's chooser, so their
            // results are handed back to it.
            webChromeClient.onResult(requestCode,resultCode,data);
        }
    }
    @Override
    public void setButtons(List<ButtonBean> listLeft, List<ButtonBean> listRight) {
        // Only the first two buttons of each list are used. For example, a left list of three
        // keeps items 0 and 1 and drops the third, and a null or empty list leaves both slots
        // null.
        ButtonBean beanLeft1=null;
        ButtonBean beanLeft2=null;
        ButtonBean beanRight1=null;
        ButtonBean beanRight2=null;
        if(listLeft!=null&&!listLeft.isEmpty()){
            beanLeft1=listLeft.get(0);
            if(listLeft.size()>=2)
                beanLeft2=listLeft.get(1);
        }
        if(listRight!=null&&!listRight.isEmpty()){
            beanRight1=listRight.get(0);
            if(listRight.size()>=2)
                beanRight2=listRight.get(1);
        }

        setButtons(beanLeft1,beanLeft2,beanRight1,beanRight2);

    }

    @Override
    public void setLeftButtons(List<ButtonBean> listLeft) {

    }

    @Override
    public void setRightButtons(List<ButtonBean> listRight) {

    }

    @Override
    public void setTitle(String strTitle) {
        if (!TextUtils.isEmpty(strTitle))
            titleBar.setTitle(strTitle);
    }

    @Override
    public void setLeftTitle(String strText) {
        if (!TextUtils.isEmpty(strText)) {
                titleBar.getBackButton().setTitle(strText);
        }
    }
    private void initEasyTitleBar() {
        titleBar = (WebActionBar) findViewById(R.id.id_browser_action_bar);
        titleBar.setVisibility(View.VISIBLE);

        // Any style other than TITLE_BAR_STYLE_DARK gets a white bar with dark text. In either
        // branch, an unset indicator colour becomes the dark colour.
        if (titleBarStyle != BridgeConstants.TITLE_BAR_STYLE_DARK) {//非1：标题背景--白色，字体--深色
                backRes = R.mipmap.maia_webkit_icon_back_light;
                textColor = R.color.maia_webkit_colorTitleLight;
                titleBarBackgroundColor = R.color.maia_webkit_white;
                if (indicatorColor==-1)
                    indicatorColor= R.color.maia_webkit_colorDark;
        } else { //1：标题背景--主色调，字体--白色
                backRes = R.mipmap.maia_webkit_back_dark;
                textColor = R.color.maia_webkit_white;
                titleBarBackgroundColor =R.color.maia_webkit_colorDark;
                if (indicatorColor==-1)
                     indicatorColor=R.color.maia_webkit_colorDark;

        }
        titleBar.initTitleBarStyle(ContextCompat.getColor(this, titleBarBackgroundColor), backRes, ContextCompat.getColor(this, textColor));
        titleBar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { JsBridgeActivity.this.finish(); }
        });
        // Starts with a lone back button; pages can replace it later through setButtons.
        setButtons(ButtonBean.newBackButton(),null,null,null);
    }

    private void setButtons(ButtonBean beanLeft1,ButtonBean beanLeft2,ButtonBean beanRight1,ButtonBean beanRight2){
        // Calls made before initEasyTitleBar, or on pages opened without extras, do nothing.
        if(titleBar==null)return ;
        if(beanLeft1==null)
           beanLeft1=ButtonBean.newBackButton();
       // "backclose" is expanded into a back button plus a close button. The close button is added
       // only when the second slot is empty or has neither image nor title, so a second button
       // supplied by the page is kept.
       if("backclose".equals(beanLeft1.getAction())){
           if(beanLeft2==null ||(TextUtils.isEmpty(beanLeft2.getImage())&&TextUtils.isEmpty(beanLeft2.getTitle()))) {
               LogUtils.i(beanLeft1.getAction());
               beanLeft2 = ButtonBean.newCloseButton();
           }
            beanLeft1=ButtonBean.newBackButton();
       }
        // One listener serves all four buttons and dispatches on the button's action; empty or
        // unknown actions are ignored. For "reload" and "js", the method string is run as JS
        // first.
        ButtonBean.onBtnClickListener  listener = new ButtonBean.onBtnClickListener() {
            @Override
            public void onClick(String action, String strMethod) {
                if (TextUtils.isEmpty(action)) return;
                switch (action) {
                    case "back":
                    case "backclose":
                        back(strMethod);
                        break;
                    case "close":
                    case "lefttitle":
                        close(strMethod);
                        break;
                    case "reload":
                        BridgeUtil.requestJsMethod(mWebView, strMethod);
                        if(RELOAD.equals(action))
                            reLoad();
                        break;
                    case "js":
                        BridgeUtil.requestJsMethod(mWebView, strMethod);
                        break;
                }
            }
        };
        // Only the left buttons get the back icon resource chosen by the current style.
        beanLeft1.setBackRes(backRes);
        beanLeft1.setOnBtnClickListener(listener);
        if(beanLeft2!=null){
            beanLeft2.setBackRes(backRes);
            beanLeft2.setOnBtnClickListener(listener);
        }

        if(beanRight1!=null){
              beanRight1.setOnBtnClickListener(listener);
        }
        if(beanRight2!=null){
            beanRight2.setOnBtnClickListener(listener);
        }

        // The web view's back history is passed so the bar can decide on the close button;
        // onPageFinished refreshes it after each load.
        titleBar.showButtons(beanLeft1,beanLeft2,beanRight1,beanRight2,isCanGoBack());

    }
    /**
     * The JS method runs before finish, while the web view still exists.
     */
    public void close(String strMethod) {
        BridgeUtil.requestJsMethod(mWebView, strMethod);
           this.finish();
    }

    /**
     * Goes back in web history when possible and finishes only when there is none; the JS callback
     * runs in either case.
     */
    public void back(String strMethod) {
        BridgeUtil.requestJsMethod(mWebView, strMethod);
        if (mWebView != null) {
            if (!mWebView.canGoBack())
                finish();
            else
                mWebView.goBack();
        }
    }
    protected void reload(String strMethod) {
        BridgeUtil.requestJsMethod(mWebView, strMethod);
        if (mWebView != null)
            mWebView.reload();
    }

    @Override
    public void onBackPressed() {
        // The system back key walks the web history before leaving the activity.
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
        else
          super.onBackPressed();
    }

    @Override
    public void jumpToWeb(String strUrl, String strtitle, int  orientation, int htmlTitle) {
      LogUtils.d(strUrl+"|"+strtitle+"|"+htmlTitle);
        // Opens another instance of this activity for a result. The current title becomes the
        // child's left button text and the title bar style is inherited, while the title is set
        // only when one is given.
        Intent intent = new Intent(this,JsBridgeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", strUrl);
        if (!TextUtils.isEmpty(strtitle))
            bundle.putString("titleText",strtitle);
        if (!TextUtils.isEmpty(strTitle))
            bundle.putString("leftText", strTitle);

        bundle.putInt("htmlTitle", htmlTitle);
        bundle.putInt("orientation",orientation);
        bundle.putInt("titleBarStyle",titleBarStyle);
        intent.putExtras(bundle);
        startActivityForResult(intent, JS_FOR_RESULT);

    }

    @Override
    public void setJsResult(String strMethodName) {
        // Called in a child page; the snippet reaches the parent's onActivityResult under
        // JS_FOR_RESULT and runs there.
        final Intent data = new Intent();
        data.putExtra("js", strMethodName);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void goBack() {
        if (mWebView != null&&mWebView.canGoBack())
            mWebView.goBack();
        else
            finish();
    }

    @Override
    public void reLoad() {
        if (mWebView != null)
            mWebView.reload();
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

        // The received title replaces the shown one only when it is non-empty, differs from the
        // current title, contains none of the error markers, and the page asked for HTML titles.
        // For example, "404 Not Found" is skipped.
        if (!TextUtils.isEmpty(strReceivedTitle) && !strReceivedTitle.equals(strTitle) &&
                !strReceivedTitle.contains("error") && !strReceivedTitle.contains("404") &&
                !strReceivedTitle.contains("500") && !strReceivedTitle.contains("网络不佳") && htmlTitle==BridgeConstants.SHOW_HTML_TITLE) {
            strTitle = strReceivedTitle;
            setTitle(strReceivedTitle);
        }

      // Refreshes the close button from the new back history; skipped when the title bar was never
      // created.
      if(titleBar != null)
        titleBar.showCloseButton(mWebView.canGoBack());
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        // Timeouts and connection failures show the no-network image and text, and any other error
        // shows the page-lost variant. The web view is hidden in both cases.
        if (errorCode == android.webkit.WebViewClient.ERROR_TIMEOUT || errorCode == android.webkit.WebViewClient.ERROR_CONNECT) {
            mWebView.setVisibility(View.GONE);
            errorPage.setVisibility(View.VISIBLE);
            ivErrorPageImg.setImageResource(R.mipmap.maia_webkit_error_inter);
            tvErrorPageTxt.setText(R.string.maia_webkit_error_message_nonetwork);

        } else {
            mWebView.setVisibility(View.GONE);
            errorPage.setVisibility(View.VISIBLE);
            ivErrorPageImg.setImageResource(R.mipmap.maia_webkit_error_lose);
            tvErrorPageTxt.setText(R.string.maia_webkit_error_message_lose);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String strReceivedTitle) {
        this.strReceivedTitle = strReceivedTitle;
    }

    @Override
    public void onReceivedHttpError(WebView view, int errorCode) {
        LogUtils.e(String.valueOf(errorCode));
    }

    @Override
    public void onPageProgressChanged(WebView view, int iProgress) {
    }
    /**
     * Normal messages from JsBridgeServiceImpl.callJs reach only pages registered at that moment,
     * and are delivered on the main thread.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode. MAIN)
    public void dealNormalEvent(JsCallbakNormalMessage  msg) {
        LogUtils.d(JSON.toJSONString(msg));
        mWebView.callJS(msg.getStrMethod(), msg.getStrParam());
    }
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode. MAIN)
    public void dealStickyEvent(JsCallbakStickyMessage msg) {
        LogUtils.d(JSON.toJSONString(msg));
        // Removing the sticky event lets only this first registered page handle it and stops it
        // replaying on the next onStart.
        EventBus.getDefault().removeStickyEvent(msg);
        mWebView.callJS(msg.getStrMethod(), msg.getStrParam());
    }
    /**
     * ResultMessage is handled the same way: consumed once, then handed to the web view.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode. MAIN)
    public void resultStickyEvent(ResultMessage msg) {
        LogUtils.d(JSON.toJSONString(msg));
        EventBus.getDefault().removeStickyEvent(msg);
        mWebView.handlderResultMessage(msg);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The check keeps unregister from being called for an object EventBus does not hold.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Detached from the container before destroy, so the view hierarchy no longer refers
            // to it.
            if (mWebViewContainer != null)
                mWebViewContainer.removeView(mWebView);
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private boolean isCanGoBack(){
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    /**
     * Static description of onCreate used by the join point built at the start of onCreate; the
     * static initializer below fills it in.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    private static void initJoinPoints() {
        Factory factory = new Factory("JsBridgeActivity.java", JsBridgeActivity.class);
        onCreateJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("4", "onCreate", "com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 86);
    }

    static {
        initJoinPoints();
    }

}
