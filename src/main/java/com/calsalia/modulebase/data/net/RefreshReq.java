package com.calsalia.modulebase.data.net;

/**
 * Body of the refreshTokens request.
 */
public class RefreshReq {

    private String refreshToken;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
