/*
 * Requests new tokens with a stored refresh token and saves the result. getRefreshToken builds a
 * RefreshReq and sends it through RefreshTokenService via RepositoryManager.httpRequest with no
 * view, so there is no loading indicator or lifecycle binding. On success it stamps the account
 * onto the returned TokenBean and saves it as JSON through UserInfoManager.
 */
package com.calsalia.modulebase.data.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.review.utils.constants.PathConstants;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.router.SchemeUtil;

import java.io.Serializable;

public class RefreshTokenManager {


    /**
     * Lazily created singleton; later calls return the same object.
     */
    public static RefreshTokenManager getInstance() {
        if(instance == null) {
            instance = new RefreshTokenManager();
        }

        return instance;
    }

    private static RefreshTokenManager instance;

    private RefreshTokenManager() {

    }

    /**
     * Serializable holder for an account, a refresh token and a time string.
     */
    private static class RefreshTokenMsg implements Serializable {
        private String account;
        private String refreshToken;
        private String time;

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
    private static final String SAVE_PATH_FAILURE =
            PathConstants.EXTERNAL_FILE_PATH + "/CTX/temp";


    public void getRefreshToken( final String refreshToken, final String lxAccount) {
        // Nothing is sent when either the refresh token or the account is null or empty.
        if(TextUtils.isEmpty(refreshToken)|| TextUtils.isEmpty(lxAccount)) {
            return;
        }

        RepositoryManager repositoryManager = RepositoryManager.getInstance();

        RefreshTokenService refreshTokenService =
                repositoryManager.obtainRetrofitService(RefreshTokenService.class);
        RefreshReq refreshReq = new RefreshReq();
        refreshReq.setRefreshToken(refreshToken);
        repositoryManager.httpRequest(
                refreshTokenService.refreshToken(refreshReq),
                new DefaultSubscriber<HttpResponseBody<TokenBean>>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody<TokenBean> response) {
                        // A schema in a successful response is opened before the token is saved.
                        if(!StringUtils.isNull(response.getSchema())) {
                            String schema = response.getSchema();
                            SchemeUtil.openCommonURI(BaseApplication.getInstance(),schema,true);
                        }
                        if(response.getData() != null) {
                            TokenBean tokenBean = response.getData();
                            // The passed-in account overwrites whatever the response carried, so
                            // the saved token is tied to the account that asked for the refresh.
                            tokenBean.setLxAccount(lxAccount);
                            String newToken = new Gson().toJson(tokenBean);// 存token
                            UserInfoManager.saveToken(newToken);
                        }

                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onFail(String errorMsg) {
                        super.onFail(errorMsg);
                    }
                }, null);


    }


}
