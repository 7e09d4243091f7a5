/*
 * An ARouter provider contract for an in-app browser. instance binds an activity and
 * registerHandlers adds JavaScript bridge handlers; both return the provider, so calls can be
 * chained before openPage or callJs.
 */
package com.calsalia.modulebase.maia.browser;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.webkit.IBridgehandler;

import java.util.Map;

public interface MaiaBrowserProvider extends IProvider {

    MaiaBrowserProvider instance(Activity context);

    MaiaBrowserProvider registerHandlers(@NonNull Map<String, IBridgehandler> handlers);
    /**
     * 打开页面，传递参数
     * @param bundle
     */
    void openPage(Bundle bundle);

    /**
     * 打开一个页面
     * @param url
     */
    void openPage(String url);

    /**
     * 主动调用js方法
     * @param method
     * @param data
     */
    void callJs(String method, String data);
}
