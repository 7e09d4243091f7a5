/*
 * Sends the model as a WeChat web-page message with its link, title, description and a thumbnail
 * made from the app icon. The constructor registers the app id from resources with the WeChat SDK
 * before any share call can run. share first checks that WeChat is installed, then picks the scene
 * from the type: 1 posts to moments, and every other value goes to a chat. A false result from
 * sendReq is reported with a toast.
 */
package com.calsalia.ecloud.ec.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page through WeChat. share() takes the grid position: 0 sends it to a chat, 1 to the
 * moments.
 */
public class WeixinShareTool extends ShareTool {

	private final IWXAPI api;

	public WeixinShareTool(Context context) {
		super(context);
		String appId = context.getResources().getString(R.string.weixin_appid);
		api = WXAPIFactory.createWXAPI(context, appId, false);
		api.registerApp(appId);
	}

	@Override
	public void share(int type) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareModel.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareModel.getTitle();
		msg.description = shareModel.getText();
		msg.thumbData = appIconThumb();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current time in milliseconds gives each request its own transaction
		// string.
		req.transaction = News + System.currentTimeMillis();
		req.message = msg;
		req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (!api.sendReq(req)) {
			Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** The app icon, THUMB_SIZE square, as the PNG bytes WeChat shows beside the title. */
	private byte[] appIconThumb() {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
		// BitmapFactory returns null when the icon resource can't be decoded as a bitmap; the
		// message then goes without a thumbnail.
		if (icon == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
