/*
 * Answers an expired-token error by posting the stored refresh token to RefreshTokenService
 * through HttpClient. handle does not read the response body it is given; it only starts
 * refreshToken. The server's reply arrives later, asynchronously, in the DefaultSubscriber's
 * onSuccess.
 */
package com.calsalia.modulebase.net.error.handler;

import android.text.TextUtils;

import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.net.RefreshReq;
import com.calsalia.modulebase.data.net.RefreshTokenService;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;

public class RefreshTokenHandler implements IErrorHandler {

    private static final String TAG = "RefreshTokenHandler";

    private static final int MAX_RETRY_COUNT = 3;

    private int retryCount = 0;

    @Override
    public void handle(HttpResponseBody responseBody) {
        refreshToken();
    }

    private void refreshToken() {
        // The refresh token is read from UserInfoManager's current TokenBean, so a token bean must
        // be stored before this runs.
        String refreshToken = UserInfoManager.getTokenBean().getRefreshToken();
        RefreshReq req = new RefreshReq();

        req.setRefreshToken(refreshToken);
        HttpClient.instance().request(HttpService.service(RefreshTokenService.class).refreshToken(req),
                new DefaultSubscriber<HttpResponseBody<TokenBean>>(false) {
                    @Override
                    public void onSuccess(HttpResponseBody<TokenBean> responseBody) {
                        // isEmpty is tested first, so a null code never reaches equals. Only the
                        // code "0" counts as success.
                        if (!TextUtils.isEmpty(responseBody.getCode()) && responseBody.getCode().equals("0")) {

                        }
                    }
                });
    }
}
