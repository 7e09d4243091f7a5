/*
 * Supplies the share grid: each position pairs the icon at that index of ICONS with the string at
 * the same index of the share_targets array. The count comes from ICONS alone, so the string array
 * needs at least as many entries, or getItem and getView throw ArrayIndexOutOfBoundsException.
 */
package com.calsalia.ecloud.ec.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * The share targets of EcloudShare's grid, in the order its positions mean: WeChat friends, WeChat
 * moments, QQ, Qzone, Sina Weibo.
 */
class ShareAdapter extends BaseAdapter {

	/**
	 * The index is the grid position the share tools receive; WeixinShareTool reads 1 as moments.
	 */
	private static final int[] ICONS = {R.drawable.share_weixin, R.drawable.share_weixin_circle,
			R.drawable.share_qq, R.drawable.share_qzone, R.drawable.share_sina};

	private final LayoutInflater inflater;
	private final String[] names;

	ShareAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		names = context.getResources().getStringArray(R.array.share_targets);
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view gets both icon and name reset below, so no content from another position
		// remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.share_item_name)).setText(names[position]);
		return convertView;
	}
}
