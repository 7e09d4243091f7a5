/*
 * Serializable holder for the access token, refresh token and account, rebuilt from stored JSON by
 * Gson. Each getter maps a null or empty field to an empty string through checkNull, while the
 * setters store values exactly as given.
 */
package com.calsalia.modulebase.data.userinfo.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class TokenBean implements Serializable {

    private String token;
    private String refreshToken;
    private String lxAccount;


    public String getToken() {
        return checkNull(token);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLxAccount() {
        return checkNull(lxAccount);
    }

    public void setLxAccount(String lxAccount) {
        this.lxAccount = lxAccount;
    }


    public String getRefreshToken() {
        return checkNull(refreshToken);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Shared by all three getters, so none of them returns null.
     */
    private String checkNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return value;
        }
    }
}
