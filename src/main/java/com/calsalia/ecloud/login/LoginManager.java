/*
 * Singleton that drives account login, token-based auto-login and logout. login checks and trims
 * the account, sends the credentials through the shared HTTP client, and on a token reply stores
 * the serialized token and the account, lifts the pattern-lock lockout, then hands off to
 * getUserInfo. autoLogin skips the network call and takes the same store-then-getUserInfo path
 * with the token it is given. getUserInfo logs into IM and posts the login-success event whether
 * or not the user-info fetch succeeds, while a reply without data or a failed request posts the
 * login-fail event. logout clears user data and the badge, then after a 300 ms timer unbinds push
 * and logs out of IM before opening the account-switch screen.
 */
package com.calsalia.ecloud.login;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.lock.manager.PatternLockManager;

import com.google.gson.Gson;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.jpush.JPushUtil;
import com.calsalia.ecloud.login.data.HttpPostRequestBody;
import com.calsalia.ecloud.login.data.api.LoginNetService;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.calsalia.modulebase.utils.EventBusUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 功能 : 登录管理器
 */
public class LoginManager implements IAuthen {

    private LoginManager() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first instance() call, and class initialization
     * guarantees it is built once even across threads.
     */
    private static class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager instance() {
        return Holder.INSTANCE;
    }

    /**
     * Static so both the login reply and autoLogin can share it. Both listener branches run
     * imLogin and post event_login_success, so a failed user-info fetch never blocks login; the
     * failure branch differs only in its log output.
     */
    private static void getUserInfo(final String lxAccount, final String token) {
        UserInfoManager.getUserInfo(lxAccount, new UserInfoManager.UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean userInfoBean) {
                LogUtil.e("UserInfo 获取成功.");
                IMOptionUtil.imLogin(lxAccount, token);
                LogUtil.e("im 登录成功.");
                EventCommon event = new EventCommon("event_login_success");
                EventBusUtils.post(event);
            }

            @Override
            public void obtainFailure(String code) {
                LogUtil.e("用户信息获取失败.");
                IMOptionUtil.imLogin(lxAccount, token);
                EventCommon event = new EventCommon("event_login_success");
                EventBusUtils.post(event);
            }
        });
    }

    @Override
    public void login(String account, String password) {
        // Null, empty or all-space text is rejected. The account is sent after trim().
        if (!accountPassed(account)) {
            ToastUtils.showShort("请输入正确的用户名");
            return;
        }

        final String lxAccount = account.trim();
        HttpPostRequestBody requestBody = new HttpPostRequestBody();
        requestBody.setLxAccount(lxAccount);
        requestBody.setPassword(password);
        // onSuccess and onFail below are the only routes out of this request; onFail posts the
        // fail event before delegating to the base subscriber's handling.
        HttpClient.instance().request(HttpService.service(LoginNetService.class).login(requestBody),  new DefaultSubscriber<HttpResponseBody<TokenBean>>(true) {

            @Override
            public void onSuccess(HttpResponseBody<TokenBean> bean) {
                LogUtil.e("token 获取成功.");
                // A successful reply with no data counts as a failed login and posts the same
                // event_login_fail as onFail.
                if (bean.getData() != null) {
                    TokenBean tokenBean = bean.getData();
                    String token = tokenBean.getToken();
                    LogUtil.e("token: ***");
                    // The trimmed account the user typed is written into the bean, so the JSON
                    // saved next includes it.
                    tokenBean.setLxAccount(lxAccount);

                    //存储Token
                    Gson gson = new Gson();
                    String json = gson.toJson(tokenBean);
                    UserInfoManager.saveToken(json);
                    // Same preferences file and key that autoLogin writes, so both login paths
                    // leave the account stored the same way.
                    SPUtil.getInstance("sp_name_long_for").put("LX_ACCOUNT", lxAccount);
                    // The login lifts the pattern lock's lockout and its error count (登录之后把手势密码的限制去掉).
                    PatternLockManager.setIsAllowed(BaseApplication.getInstance(), true);
                    PatternLockManager.setErrorCount(BaseApplication.getInstance(), 0);
                    //保存userInfo
                    LoginManager.getUserInfo(lxAccount, token);
                } else {
                    EventBusUtils.post(new EventCommon("event_login_fail"));
                }
            }

            @Override
            public void onFail(String code) {
                EventBusUtils.post(new EventCommon("event_login_fail"));
                super.onFail(code);
            }
        });
    }


    private boolean accountPassed(String account) {
        return account != null && !TextUtils.isEmpty(account.trim());
    }

    @SuppressLint("CheckResult")
    @Override
    public void logout() {
        UserInfoManager.clearUserData();
        BadgeHandler.getInstance().updateBadgeCount(0);

        // The 300 ms timer runs after local data and the badge are already cleared; the returned
        // subscription is not kept, hence the CheckResult suppression.
        Observable.timer(300, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        //推送服务解绑
                        JPushUtil.clearAliasAndTag(BaseApplication.getInstance());

                        //调用登出方法
                        IMOptionUtil.imLogout(new IMOptionUtil.LogOutCallBack() {
                            @Override
                            public void onTrueOnUiThread() {
                                // Called from the IM logout callback, whose name says it runs on
                                // the UI thread, so navigation happens only after IM logout
                                // reports back.
                                ARouterManageUtil.startSingleActivityForPath("/longfor/switchAccount/SwitchAccountActivity");
                            }
                        });
                    }
                });
    }

    @Override
    public void autoLogin(TokenBean tokenBean) {
        // A null token is ignored silently: nothing is stored and no event is posted.
        if (tokenBean == null) return;
        String lxAccount = tokenBean.getLxAccount();
        String token = tokenBean.getToken();
        // Unlike login, the bean is saved as given, so lxAccount is whatever account the caller's
        // bean already holds.
        UserInfoManager.saveToken(new Gson().toJson(tokenBean));
        SPUtil.getInstance("sp_name_long_for").put("LX_ACCOUNT", lxAccount);
        getUserInfo(lxAccount, token);
    }
}
