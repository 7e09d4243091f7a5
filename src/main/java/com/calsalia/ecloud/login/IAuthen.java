/*
 * Declares the three authentication operations: credential login, logout, and login from a token
 * the caller already holds.
 */
package com.calsalia.ecloud.login;

import com.calsalia.modulebase.data.userinfo.bean.TokenBean;

/**
 * 功能 : 身份验证标准
 */
public interface IAuthen {
    void login(String account, String password);

    void logout();

    void autoLogin(TokenBean tokenBean);
}
