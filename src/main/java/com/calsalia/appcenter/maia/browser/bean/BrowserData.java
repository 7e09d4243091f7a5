package com.calsalia.appcenter.maia.browser.bean;

import com.google.gson.Gson;

/**
 * The plain answer a bridge handler gives the page: status "0" for success, "1" for failure, and
 * a message; toString is its JSON.
 */
public class BrowserData {

    private String status;
    private String msg;

    private BrowserData(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public static BrowserData generateSuccessData(String msg) {
        return new BrowserData("0", msg);
    }

    public static BrowserData generateFailureData(String msg) {
        return new BrowserData("1", msg);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
