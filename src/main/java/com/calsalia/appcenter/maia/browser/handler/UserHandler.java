/*
 * Handles the "/userInfo" path by replying to the page's callback with the current user's
 * lxAccount from UserInfoManager's token bean. When the account is empty, it replies with failure
 * and empty data.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import java.util.Map;

public class UserHandler extends AbsBridgeHandler {

    private static final String PATH_USERINFO = "/userInfo";

    public UserHandler(MaiaBrowserProviderImpl provider) {
        super(provider);
    }

    @Override
    void handleMessage(final Message message) {
        if (PATH_USERINFO.equals(message.getPath())) {
            Map<String, String> queryMap = message.getQueryMap();
            // A null or empty query ends silently; unlike TokenHandler, a map without "callback"
            // still triggers a call, with a null callback name.
            if (queryMap == null || queryMap.size() <= 0) {
                return;
            }
            String lxAccount = UserInfoManager.getTokenBean().getLxAccount();
            if(TextUtils.isEmpty(lxAccount)){
                callJsWithFailureData(queryMap.get("callback"),"");
            }else{
                callJsWithSuccessData(queryMap.get("callback"),lxAccount);
            }
        }
    }
}
