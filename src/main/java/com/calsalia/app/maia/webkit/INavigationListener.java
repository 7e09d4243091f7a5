package com.calsalia.app.maia.webkit;

public interface INavigationListener {

    void jumpToWeb(String url, String requeset_code, int url_flag, int callback_type);

    void setJsResult(String result);

    void reLoad();

    void goBack();

}
