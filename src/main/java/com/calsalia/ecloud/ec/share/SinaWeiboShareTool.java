/*
 * Joins the model's non-empty title, text and link into one plain text and hands it to the Weibo
 * app through an ACTION_SEND intent. The position passed to share is ignored. A null model sends
 * an empty text.
 */
package com.calsalia.ecloud.ec.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.ecloud.R;

/**
 * Shares to Sina Weibo through the Weibo app's own share screen: title, text and link as one text.
 */
public class SinaWeiboShareTool extends ShareTool {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public SinaWeiboShareTool(Context context) {
		super(context);
	}

	@Override
	public void share(int type) {
		StringBuilder text = new StringBuilder();
		if (shareModel != null) {
			append(text, shareModel.getTitle());
			append(text, shareModel.getText());
			append(text, shareModel.getUrl());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// Limiting the intent to Weibo's package makes a missing app raise
		// ActivityNotFoundException, which the catch reports with a toast.
		intent.setPackage(WEIBO_PACKAGE);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.share_weibo_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	private static void append(StringBuilder text, String part) {
		if (!TextUtils.isEmpty(part)) {
			// A space goes only between parts, so title "A", empty text and link "u" give "A u".
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(part);
		}
	}
}
