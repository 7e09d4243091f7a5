package com.calsalia.app.maia.webkit;

/**
 * 自定义 Webview 内的回调插件
 **/
public interface IResultBridgehandler extends IBridgehandler,IResultListener,IRegisterListener {
}
