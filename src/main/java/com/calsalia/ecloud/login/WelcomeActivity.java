/*
 * Launch router that picks the first screen. onCreate initializes the IM configuration, whose
 * return value gates the cached-login path, starts the analytics SDK, then lets onNext choose: the
 * splash pager if the first-run key was never written; the home screen with a cached IM login when
 * a stored token exists and IM init returned true; otherwise login or account switch, depending on
 * whether the stored token carries an account. onCreate and onDestroy build AspectJ join points
 * from static parts prepared in the static initializer and pass them to AppAspect before calling
 * super.
 */
package com.calsalia.ecloud.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.rongcloud.rce.im.IMOptionUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 功能 : 欢迎界面
 */
@Route(path = "/longfor/welcome/WelcomeActivity")
public class WelcomeActivity extends AppCompatActivity {

    public static final String KEY_FIRST_IN = "key_first_in";

    /**
     * Set by initJoinPoints in the static initializer before any onCreate runs.
     */
    private static JoinPoint.StaticPart onCreatePoint;

    //加载过程
    private boolean isLoginProcess = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The join point combines the prepared static part with this activity and the Bundle, and
        // the advice runs before super.onCreate.
        JoinPoint jp = Factory.makeJP(onCreatePoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(jp);
        super.onCreate(savedInstanceState);
        // Must run before onNext, which reads isLoginProcess to decide whether the cached login
        // path is allowed.
        isLoginProcess = IMOptionUtil.initRConfig(BaseApplication.getInstance());
        initZhugeSdk();
        onNext();
    }

    @SuppressLint("CheckResult")
    private void onNext() {
        if (!SPUtil.getInstance("sp_name_long_for").contains(KEY_FIRST_IN)) {
            ARouterManageUtil.startActivityForPath(this, "/longfor/splash/SplashActivity", true);
        } else if (!UserInfoManager.isNull(UserInfoManager.getTokenBean()) && isLoginProcess) {
            IMOptionUtil.imLoginWithCache();
            //正常主页跳转
            ARouterManageUtil.startActivityForPath(this, "/longfor/main/HomeActivity", true);
            // 更新缓存
            UserInfoManager.updateUserInfo(UserInfoManager.getTokenBean().getLxAccount());
        } else {
            //登陆界面跳转
            TokenBean tokenBean = UserInfoManager.getTokenBean();
            // A stored token with an account means an earlier user exists, so the switch-account
            // screen opens; a null or empty account goes to plain login.
            if (TextUtils.isEmpty(tokenBean.getLxAccount())) {
                ARouterManageUtil.startActivityForPath(this, "/longfor/login/LoginActivity", true);
            } else {
                ARouterManageUtil.startActivityForPath(this, "/longfor/switchAccount/SwitchAccountActivity", true);
            }

        }
    }


    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("WelcomeActivity.java", WelcomeActivity.class);
        // The signature strings mirror onCreate's declaration (method name, declaring class,
        // parameter type and name, return type) so the advice can read them through the join
        // point.
        onCreatePoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4",
                        "onCreate",
                        "com.calsalia.ecloud.login.WelcomeActivity",
                        "android.os.Bundle",
                        "savedInstanceState",
                        "",
                        "void"), 31);
        onDestroyPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4"
                        , "onDestroy"
                        , "com.calsalia.ecloud.login.WelcomeActivity"
                        , ""
                        , ""
                        , ""
                        , "void"), 64);
    }

    /**
     * Declared after the static block but without an initializer, so the value initJoinPoints
     * assigns is not reset when static initialization reaches this field.
     */
    private static JoinPoint.StaticPart onDestroyPoint;

    @Override
    protected void onDestroy() {
        // Built like the onCreate join point but without arguments, since onDestroy takes none.
        JoinPoint jp = Factory.makeJP(onDestroyPoint, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(jp);
        super.onDestroy();
    }

    /**
     * 初始化ZhugeSdk
     */
    private void initZhugeSdk() {
        ZhugeSDK.getInstance().openLog();

        ZhugeSDK.getInstance().setLogLevel(1 << 1);

        ZhugeSDK.getInstance().init(WelcomeActivity.this);
    }
}
