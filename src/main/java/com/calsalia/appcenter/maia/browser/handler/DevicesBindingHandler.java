/*
 * Accepts login credentials handed over by a web page and signs the app in with them. A
 * "/deviceBinding" request must carry lxAccount, refreshToken and token. The handler saves them as
 * a token JSON, records the account in shared preferences, then fetches the user's profile.
 * However that fetch ends, a login-success event is posted for the rest of the app.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.text.TextUtils;

import cn.rongcloud.rce.im.IMOptionUtil;

import com.google.gson.Gson;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.utils.EventBusUtils;

public class DevicesBindingHandler extends AbsBridgeHandler{

    /**
     * Hides the base class TAG, so this handler's logs carry their own tag.
     */
    private static final String TAG = "DevicesBindingHandler";

    private static final String DEVICE_BINDING = "/deviceBinding";

    private static final String LXACCOUNT = "lxAccount";
    private static final String REFRESHTOKEN = "refreshToken";
    private static final String TOKEN = "token";

    public DevicesBindingHandler(MaiaBrowserProviderImpl browser) {
        super(browser);
    }

    @Override
    void handleMessage(Message message) {
        if (message == null) {
            LogUtil.e(TAG, "Messages is null.");
            return;
        }

        String path = message.getPath();
        if (TextUtils.isEmpty(path)) {
            LogUtil.e(TAG, "Path is null.");
            return;
        }

        if (DEVICE_BINDING.equals(path)) {
            String lxAccount = message.getQueryMap().get(LXACCOUNT);
            String refreshToken = message.getQueryMap().get(REFRESHTOKEN);
            String token = message.getQueryMap().get(TOKEN);
            // All three values are required; if any is missing or empty, nothing is saved and the
            // page gets no reply.
            if (TextUtils.isEmpty(lxAccount) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(token)) {
                LogUtil.e(TAG, "TokenBean format error.");
                return;
            }
            TokenBean tokenBean = new TokenBean();
            tokenBean.setLxAccount(lxAccount);
            tokenBean.setRefreshToken(refreshToken);
            tokenBean.setToken(token);
            Gson gson = new Gson();
            // The three fields are stored together as one JSON string built from TokenBean.
            UserInfoManager.saveToken(gson.toJson(tokenBean));
            //更新SP中存储的lxAccount
            SPUtil.getInstance("sp_name_long_for").put("LX_ACCOUNT",lxAccount);

            // Runs last, so the token and account are already stored when the profile request
            // starts.
            getUserInfo(lxAccount, token);
        }
    }

    private static void getUserInfo(final String lxAccount, final String token) {
        UserInfoManager.getUserInfo(lxAccount,
                                    new UserInfoManager.UserInfoListener() {
                                        @Override
                                        public void obtainSuccess(UserInfoBean userInfoBean) {
                                            LogUtil.e("用户信息获取成功.");
                                            EventBusUtils.post(new EventCommon("event_login_success"));
                                        }

                                        @Override
                                        public void obtainFailure(String errorMsg) {
                                            LogUtil.e("用户信息获取失败.");
                                            IMOptionUtil.imLogin(lxAccount, token);
                                            EventBusUtils.post(new EventCommon("event_login_success"));
                                        }
                                    });
    }
}
