/*
 * Keeps the login token and the current user's profile in one preference store, both as Gson JSON,
 * and fetches the profile from the server when no usable local copy exists. The token lives under
 * a single key, while the profile key includes the account taken from the stored token, so each
 * account gets its own slot. getUserInfo tries getLocalUserInfo first and falls back to
 * getServerUserInfo, which caches a fetched profile only when it belongs to the token's account.
 * clearUserData blanks both tokens and the cached profile but keeps the account name.
 */
package com.calsalia.modulebase.data.userinfo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.data.userinfo.data.api.UserInfoNetService;
import com.calsalia.modulebase.event.EventUpdateUserInfo;
import com.calsalia.modulebase.utils.EventBusUtils;

/**
 * 用户信息管理者
 */

public class UserInfoManager {


    public static void saveToken(String json) {
        // Null or empty input is stored as an empty string, so getTokenBean later treats it as no
        // token.
        if (TextUtils.isEmpty(json)) {
            json = "";
        }
        SPUtil.getInstance("sp_name_long_for").put("key_sp_token", json);
    }

    public static TokenBean getTokenBean() {

        String json = SPUtil.getInstance("sp_name_long_for").getString("key_sp_token");

        if (TextUtils.isEmpty(json)) {

            LogUtil.e("token bean is null.");
            // An empty TokenBean is returned instead of null so callers can chain getters; each
            // getter then yields an empty string.
            return new TokenBean();
        }

        return (TokenBean) convert(json, TokenBean.class);
    }


    /**
     * 将服务器下发的数据存储到本地
     *
     * @param json
     */
    public static void saveUserInfo(String json) {

        if (TextUtils.isEmpty(json)) {

            json = "";
        }

        // The slot key is built from the token's account, e.g. account a1 writes to
        // key_user_infoa1; with no stored token the account part is empty and only the prefix is
        // used.
        String account = UserInfoManager.getTokenBean() != null ? UserInfoManager.getTokenBean().getLxAccount() : "";

        SPUtil.getInstance("sp_name_long_for").put("key_user_info" + account, json);
    }

    /**
     * 提供用户信息变更更方法
     */
    public static void updateUserInfo(String account) {

        // Always asks the server, skipping the local cache.
        getServerUserInfo(account, new UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean bean) {

                // Only a successful fetch posts the update event; a failure is ignored.
                EventBusUtils.post(new EventUpdateUserInfo("用户信息更新了.", 1));
            }

            @Override
            public void obtainFailure(String msg) {

            }
        });
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(String account, UserInfoListener listener) {

        UserInfoBean bean = getLocalUserInfo(account);

        if (bean != null) {

            // A cached profile reaches the listener before this method returns; otherwise the
            // listener runs once the network request completes.
            listener.obtainSuccess(bean);
        } else {

            getServerUserInfo(account, listener);
        }
    }


    public static void clearUserData(){
        TokenBean tokenBean = getTokenBean();
        // The account is kept while both tokens are blanked, so saveUserInfo below still targets
        // that account's profile slot.
        tokenBean.setToken("");
        tokenBean.setRefreshToken("");
        saveToken(new Gson().toJson(tokenBean));
        saveUserInfo("");
    }


    /**
     * 获取本地存储的当前登录的用户信息
     *
     * @return UserInfoBean
     */
    private static UserInfoBean getLocalUserInfo(String account) {

        if (getTokenBean() != null) {

            // A request for any account other than the token's clears the token account's cached
            // profile and forces a server fetch.
            if (!getTokenBean().getLxAccount().equals(account)) {

                saveUserInfo("");

                return null;
            }
        }

        // When a token is present, account equals its account here, so this reads the same slot
        // that saveUserInfo writes.
        String json = SPUtil.getInstance("sp_name_long_for").getString("key_user_info" + account);

        if (TextUtils.isEmpty(json)) {

            return null;
        } else {
            return (UserInfoBean) convert(json, UserInfoBean.class);
        }
    }

    /**
     * 向服务器获取数据
     *
     * @param account  lxAccount
     * @param listener 回调接口
     */
    private static void getServerUserInfo(String account, UserInfoListener listener) {
        RepositoryManager manager = RepositoryManager.getInstance();
        manager.httpRequest(manager.obtainRetrofitService(UserInfoNetService.class)
                        .userInfo(account),
                new DefaultSubscriber<HttpResponseBody<UserInfoBean>>(true) {

                    @Override
                    public void onSuccess(HttpResponseBody<UserInfoBean> response) {

                        // With no listener, the response is dropped, including the cache write
                        // below.
                        if (listener != null) {

                            if (response.getData() != null) {

                                TokenBean tokenBean = getTokenBean();
                                // The account is compared when the response arrives, so a profile
                                // fetched for an account that no longer matches the token is
                                // passed on but not cached.
                                if (tokenBean != null && TextUtils.equals(account, tokenBean.getLxAccount())) {
                                    saveUserInfo(new Gson().toJson(response.getData()));
                                }
                                listener.obtainSuccess(response.getData());
                            } else {

                                listener.obtainFailure("user info is null.");
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {

                        if (listener != null) {

                            listener.obtainFailure(errorMsg);
                        }
                    }
                }, null);
    }

    /**
     * True when the bean is null or any of account, refresh token or token is empty; the getters
     * turn null fields into empty strings, so equals never sees null.
     */
    public static boolean isNull(TokenBean tokenBean) {

        return tokenBean == null
                || tokenBean.getLxAccount().equals("")
                || tokenBean.getRefreshToken().equals("")
                || tokenBean.getToken().equals("");

    }


    private static Object convert(String json, Class clazz) {

        // Gson returns null for the JSON literal null and throws on malformed JSON.
        return new Gson().fromJson(json, clazz);
    }


    /**
     * Receives either the fetched or cached profile, or a failure message.
     */
    public interface UserInfoListener {

        void obtainSuccess(UserInfoBean bean);

        void obtainFailure(String msg);
    }
}
