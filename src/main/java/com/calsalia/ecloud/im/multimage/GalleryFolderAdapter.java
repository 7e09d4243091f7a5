/*
 * Binds each GalleryFolderModel to a grid cell showing the folder name, its image count followed
 * by "张", and a thumbnail of its cover image. Thumbnails come from an AsyncImageLoader keyed by
 * image id: a cached bitmap is shown at once, otherwise the cell is cleared, its placeholder shown
 * and a background load started. The cell's ImageView is tagged with the image id so the loader
 * can find it when the bitmap arrives.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;

import java.util.ArrayList;
import java.util.List;

class GalleryFolderAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
	/**
	 * Built without a data list, so it attaches no scroll listener and loads only when getView
	 * asks.
	 */
	private final AsyncImageLoader imageLoader;
	private final List<GalleryFolderModel> listData;
	
	public GalleryFolderAdapter(Context context, List<GalleryFolderModel> listData, View view){
		this.listData = listData;
		inflater = LayoutInflater.from(context);

		List<Long> ids = new ArrayList<Long>();
		for (GalleryFolderModel folder : listData) {
			ids.add(folder.getImageid());
		}
		
		imageLoader = new AsyncImageLoader(context, view, ImageCache.LOAD_BY_ID);
	}
	
	
	public int getCount() {
		return listData.size();
	}

	/**
	 * getItem and getItemId return no real data; callers read listData by position instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder {
		ImageView folderImage;
		TextView folderName;
		TextView folderCount;
		ImageView  default_folder_img;
	}



	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final GalleryFolderModel model = listData.get(position);

		// Cells are inflated once and reused; the ViewHolder kept in the tag saves repeated
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.gallery_folder_item, null);

			holder.folderImage = (ImageView) convertView.findViewById(R.id.folder_img);
			holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
			holder.folderCount = (TextView) convertView.findViewById(R.id.folder_count);
			holder.default_folder_img = (ImageView) convertView.findViewById(R.id.default_folder_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.folderName.setText(model.getFolderName());
		holder.folderCount.setText(model.getImgCount()+ "张");
		
		// Clearing the image and retagging first stops a reused cell from showing the previous
		// folder's thumbnail; a load still running for the old id no longer finds this view.
		holder.folderImage.setImageDrawable(null);
		holder.folderImage.setTag(model.getImageid());
		holder.default_folder_img.setVisibility(View.VISIBLE);
		
		Bitmap bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
		if (bitmap != null) {
			holder.folderImage.setImageBitmap(bitmap);
		} else {
			holder.default_folder_img.setVisibility(View.VISIBLE);
			holder.folderImage.setImageBitmap(null);
			imageLoader.loadImage(model.getImageid());
		}

		return convertView;
	}



	/**
	 * Called from the activity's onDestroy to drop cached thumbnails.
	 */
	public void onDestroy() {
		clearCache();
	}

	private void clearCache() {
		imageLoader.clearCache();
	}
}
