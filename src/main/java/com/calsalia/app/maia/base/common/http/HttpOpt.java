/*
 * Holds per-request options for HttpService calls: whether parameters go as JSON, whether the
 * request is detached from lifecycle cleanup, and the loading indicator settings; the two
 * factories differ only in cancelbindLife.
 */
package com.calsalia.app.maia.base.common.http;

import android.view.View;

public class HttpOpt {
    public boolean isJsonParams;
    public boolean cancelbindLife;//取消生命周期回收

    public boolean showLoading;
    public boolean loadingCancelable;
    public View loadingView;

    public static HttpOpt create() {
        HttpOpt opt = new HttpOpt();
        opt.cancelbindLife = false;
        opt.isJsonParams = true;
        opt.showLoading = true;
        opt.loadingCancelable = true;
        return opt;
    }

    /**
     * Same as create() except that cancelbindLife is true; loadingView stays null in both
     * factories.
     */
    public static HttpOpt createUnbind() {
        HttpOpt opt = new HttpOpt();
        opt.cancelbindLife = true;
        opt.isJsonParams = true;
        opt.showLoading = true;
        opt.loadingCancelable = true;
        return opt;
    }
}
