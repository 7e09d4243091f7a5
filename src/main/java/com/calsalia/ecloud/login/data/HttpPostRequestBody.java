package com.calsalia.ecloud.login.data;

/**
 * 登录相关请求的 body
 */
public class HttpPostRequestBody {
    /**
     * Serialized by gson as it is: fields left null are not sent, so each request carries only
     * what it sets (login: lxAccount and password; device binding: account, msgCode and token).
     */
    private String lxAccount;
    private String password;
    private String account;
    private String msgCode;
    private String token;

    public void setLxAccount(String lxAccount) {
        this.lxAccount = lxAccount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
