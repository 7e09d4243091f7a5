/*
 * Base for the share tools: it keeps the Context and the ShareModel that initShare stores, which
 * subclasses read in their share(type) overrides; share does nothing here.
 */
package com.calsalia.ecloud.ec.share;

import android.content.Context;

public class ShareTool {

	static final String Text = "text"; // 文本
	public static final String Music = "music"; // 音乐
	public static final String News = "news"; // 新闻
	static final String Image = "image"; // 图片
	static final int THUMB_SIZE = 150;

	final Context context;

	ShareModel shareModel;
	private int shareMsgType;

	ShareTool(final Context context) {
		super();
		this.context = context;
	}

	public void initShare(final ShareModel shareModel) {
		this.shareModel = shareModel;
	}

	public void share(final int type) {

	}

	public void setShareMsgType(final int shareMsgType) {
		this.shareMsgType = shareMsgType;
	}
}
