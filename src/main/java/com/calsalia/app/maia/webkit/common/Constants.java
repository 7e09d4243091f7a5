/*
 * Holds bundled asset page addresses for screens shown when a page fails to load or there is no
 * network.
 */
package com.calsalia.app.maia.webkit.common;

public class Constants {

    /**
     * 网络加载失败
     */
    public static final String URL_LOAD_FAILD = "file:///android_asset/error/lose.html";

    /**
     * 无网络加载
     */
    private static final String URL_NO_NETWORK = "file:///android_asset/error/inter.html";
}
