/*
 * Handles the "/getToken" path by reading the current token from UserInfoManager's token bean and
 * passing it through StringUtils.repNull. It replies to the page's callback with success and the
 * token, or with failure and empty data when the token is empty.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import java.util.Map;

public class TokenHandler extends AbsBridgeHandler {
    private static final String PATH_GETTOKEN = "/getToken";

    public TokenHandler(MaiaBrowserProviderImpl provider) {
        super(provider);
    }

    @Override
    void handleMessage(final Message message) {
        if (PATH_GETTOKEN.equals(message.getPath())) {
            String token = StringUtils.repNull(UserInfoManager.getTokenBean().getToken());
            Map<String, String> queryMap = message.getQueryMap();
            // Without a query map or a non-empty callback name there is nowhere to reply, so the
            // request ends silently, although the token has already been read.
            if(queryMap == null){
                return;
            }
            String callback = queryMap.get("callback");
            if(TextUtils.isEmpty(callback)){
                return;
            }
            if(TextUtils.isEmpty(token)){
                callJsWithFailureData(callback,"");
            }else{
                callJsWithSuccessData(callback,token);
            }
        }
    }
}
