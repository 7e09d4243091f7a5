/*
 * Shares a ShareModel to QQ or Qzone through the Tencent SDK. initShare stores the model and
 * creates a Tencent instance from the app id string resource. share(type) then builds a request
 * Bundle for type 2 (QQ) or 3 (Qzone) and sends it on a new thread. params is rebuilt on each
 * share call, and the thread started right after it reads it. The context must be an Activity,
 * because both send paths cast it.
 */
package com.calsalia.ecloud.ec.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.calsalia.ecloud.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQshareTool extends ShareTool {

	private Tencent tencent;
	/**
	 * Holds the last built request; each init method replaces it with a new Bundle.
	 */
	private Bundle params;

	public QQshareTool(Context context) {
		super(context);
	}

	private void initQQShare(ShareModel shareModel) {
		params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareModel.getTitle());// 标题
		params.putString("summary", shareModel.getText());// 摘要
		params.putString("targetUrl", shareModel.getUrl());// 内容地址
		params.putString("imageUrl", shareModel.getImageUrl());// 分享的图片
		params.putString("appName", context.getResources().getString(R.string.app_name));// 应用名称
	}

	/**
	 * 分享到qq空间(图片或者多图片)
	 */
	private void initQzoneShare(ShareModel shareModel) {
		params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareModel.getTitle());
		params.putString("summary", shareModel.getText());
		params.putString("targetUrl", shareModel.getUrl());
		// Qzone takes imageUrl as a list, so the single image URL is wrapped in a one-item
		// ArrayList, where the QQ bundle uses a plain string.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareModel.getImageUrl());
		params.putStringArrayList("imageUrl", imageUrls);

	}

	@Override
	public void initShare(ShareModel shareModel) {
		super.initShare(shareModel);
		// A new Tencent instance is created on each initShare call.
		tencent = Tencent.createInstance(context.getResources().getString(R.string.qq_appid), context);
	}

	@Override
	public void share(int shareMsgType) {
		// The type is the grid position from EcloudShare; only 2 and 3 send anything.
		switch (shareMsgType) {
		case 2:
			initQQShare(shareModel);
			doShareToQQ();
			break;
		case 3:
			initQzoneShare(shareModel);
			doShareToQzone();
		default:
			break;
		}
	}

	/**
	 * 分享到QQ
	 */
	private void doShareToQQ() {
		// If the context is not an Activity, this cast throws ClassCastException before the thread
		// starts.
		final Activity activity = (Activity) context;
		// The SDK call runs on a new thread each time; the listener shows toasts on error and
		// cancel and does nothing on completion.
		new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onError(UiError error) {
						Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(context, "分享失已取消", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object response) {

					}

				});

			}
		}).start();
	}

	/**
	 * 分享到qq空间
	 */
	private void doShareToQzone() {
		// Same flow as doShareToQQ, but sends the list-style Qzone bundle.
		final Activity activity = (Activity) context;
		new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onError(UiError error) {
						Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(context, "分享失已取消", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object response) {

					}

				});
			}
		}).start();
	}

}
