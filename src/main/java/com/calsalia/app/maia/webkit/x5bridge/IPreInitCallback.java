package com.calsalia.app.maia.webkit.x5bridge;

/**
 * X5内核初始化回调
 */
public interface IPreInitCallback {

    void onCoreInitFinished();

    /**
     * @param isX5Core true when pages will use the X5 core, false when they fall back to the
     *                 system WebView
     */
    void onViewInitFinished(boolean isX5Core);
}
