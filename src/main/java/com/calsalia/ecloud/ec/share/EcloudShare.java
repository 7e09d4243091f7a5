/*
 * Shows a dialog with a grid of share targets, and handles a tap on it. A tap shows a progress
 * dialog, picks a ShareTool subclass by the tapped position, gives it the stored ShareModel,
 * starts the share and then closes the grid dialog. setShareParams must be called before any tap,
 * because doShare passes shareParams straight to initShare. The progress dialog shown on a tap is
 * hidden only through dismiss().
 */
package com.calsalia.ecloud.ec.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calsalia.ecloud.R;

class EcloudShare {

	private final Context context;

	private ShareTool share;

	/**
	 * Built once in the constructor, so every tap shows the same progress dialog.
	 */
	private final ProgressDialog pd;

	private ShareModel shareParams;

	public EcloudShare(final Context context) {
		super();
		this.context = context;
		pd = new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.opening_share));
	}

	public void setShareParams(final ShareModel shareParams) {
		this.shareParams = shareParams;
	}

	public void showShareWindow() {
		final View layout = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		final GridView grid = (GridView) layout.findViewById(R.id.share_gridview);
		grid.setAdapter(new ShareAdapter(context));
		final Dialog dialog = new Dialog(context, R.style.share_dialog);
		dialog.setContentView(layout);
		dialog.show();

		grid.setOnItemClickListener(new ShareItemClickListener(dialog));

	}

	private class ShareItemClickListener implements AdapterView.OnItemClickListener {

		private final Dialog dialog;

		ShareItemClickListener(final Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			pd.show();
			// The position is passed on unchanged: it picks the tool here and the target inside
			// the tool, e.g. 3 means Qzone in QQshareTool.
			doShare(position);
			dialog.dismiss();
		}

	}

	private void doShare(final int position) {

		// Positions come in pairs per tool: 0 and 1 both build the Weixin tool, 2 and 3 the QQ
		// tool, 4 the Weibo tool.
		switch (position) {
		case 0:
		case 1:
			share = new WeixinShareTool(context);
			break;
		case 2:
		case 3:
			share = new QQshareTool(context);
			break;
		case 4:
			share = new SinaWeiboShareTool(context);
			break;
		default:
			break;
		}

		// initShare must run before share, since each tool's share reads the ShareModel that
		// initShare stored.
		share.initShare(shareParams);
		share.share(position);

	}

	/**
	 * Hides the progress dialog that a tap on the grid showed.
	 */
	public void dismiss() {
		if (null != pd) {
			pd.dismiss();
		}
	}

}
