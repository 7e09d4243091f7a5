package com.calsalia.app.maia.webkit;

public  interface  IBridgehandler {
	/**
	 * webView 消息处理回调
	 * @param message
	 */
    void handler(Message message);
}
