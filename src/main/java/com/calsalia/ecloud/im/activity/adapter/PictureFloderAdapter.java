/*
 * Shows picture folders in a grid, each cell with the folder name, its file count and a MediaStore
 * thumbnail. getView first looks the folder's image id up in a soft-reference cache. On a miss it
 * blanks the thumbnail and starts a new LoadThumbnails thread, which fetches the mini thumbnail,
 * caches it and posts it to UpdateThumbnailsHandler. That handler runs on the thread that built
 * the adapter and puts the bitmap into the grid cell for that position. Loader threads and the UI
 * thread both touch the cache, so every access synchronizes on the map, and onDestroy recycles and
 * clears it.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.PictureFolder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PictureFloderAdapter extends ArrayAdapter<PictureFolder>
{

	private final LayoutInflater mInflater;
	/**
	 * Keyed by MediaStore image id; soft references may be cleared under memory pressure, so a
	 * present key can still yield null, which getView treats as a miss.
	 */
	private final HashMap<Long, SoftReference<Bitmap>> imageCache;
	private final UpdateThumbnailsHandler handler;

	public PictureFloderAdapter(Context context, List<PictureFolder> objects, GridView gridView)
	{
		// Resource id 0 is passed because getView inflates and fills its own layout.
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		// Holds the grid so results can be routed to the cell that is visible for a position.
		handler = new UpdateThumbnailsHandler(gridView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PictureFloderHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.picture_folder_item, null);
			holder = new PictureFloderHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PictureFloderHolder) convertView.getTag();
		}
		PictureFolder floder = getItem(position);
		holder.getFilesCount().setText(String.valueOf(floder.getCount()));
		holder.getFolderName().setText(floder.getName());
		Bitmap thumbnail = null;
		synchronized (imageCache)
		{
			if (imageCache.containsKey(floder.getImageid()))
			{
				thumbnail = imageCache.get(floder.getImageid()).get();
				if (thumbnail != null)
				{
					holder.getFolderThumb().setImageBitmap(thumbnail);
				}
			}
		}

		// 如果缩略图为空则另开线程加载
		if (thumbnail == null)
		{
			// Cleared first so a recycled cell does not keep the previous folder's picture while
			// its own thumbnail loads on a separate thread.
			holder.getFolderThumb().setImageBitmap(null);
			(new LoadThumbnails(floder.getImageid(), position)).start();
		}
		return convertView;
	}

	/**
	 * Recycles every cached bitmap still reachable and empties the map; it should run only once
	 * the grid no longer draws these bitmaps, since a recycled bitmap cannot be drawn.
	 */
	public void onDestroy()
	{
		synchronized (imageCache)
		{
			Iterator<Long> iterator = imageCache.keySet().iterator();
			while (iterator.hasNext())
			{
				long key = iterator.next();
				Bitmap bitmap = imageCache.get(key).get();
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				iterator.remove();
			}
		}

	}

	/**
	 * Finds each child view on first access and keeps it, so findViewById runs at most once per
	 * child for each cell.
	 */
	class PictureFloderHolder
	{
		private final View view;
		private TextView tvFilesCount;
		private ImageView ivFolderThumb;
		private TextView tvFolderName;

		PictureFloderHolder(View view)
		{
			this.view = view;
		}

		TextView getFolderName()
		{
			if (tvFolderName == null)
			{
				tvFolderName = (TextView) view.findViewById(R.id.folder_name);
			}
			return tvFolderName;
		}

		TextView getFilesCount()
		{
			if (tvFilesCount == null)
			{
				tvFilesCount = (TextView) view.findViewById(R.id.media_files_count);
			}
			return tvFilesCount;
		}

		ImageView getFolderThumb()
		{
			if (ivFolderThumb == null)
			{
				ivFolderThumb = (ImageView) view.findViewById(R.id.folder_thumb);
			}
			return ivFolderThumb;
		}
	}

	static class UpdateThumbnailsHandler extends Handler
	{
		private final GridView gridView;

		UpdateThumbnailsHandler(GridView view)
		{
			gridView = view;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// what is 1 when a bitmap was loaded and 0 when none came back; arg1 carries the
			// adapter position.
			int id = msg.what;
			int position = msg.arg1;
			if (id == 1)
			{
				Bitmap bitmap = (Bitmap) msg.obj;
				int firstVisiblePosition = gridView.getFirstVisiblePosition();
				// Grid children are counted from the first visible cell, so position 12 with first
				// visible 8 is child 4; a position scrolled off screen gives null, and the bitmap
				// then lives only in the cache.
				View view = gridView.getChildAt(position - firstVisiblePosition);

				if (view != null)
				{
					ImageView ivThumb = (ImageView) view.findViewById(R.id.folder_thumb);
					ivThumb.setImageBitmap(bitmap);
				}
			}
		}
	}

	private class LoadThumbnails extends Thread
	{
		private final long imageid;
		private final int position;

		LoadThumbnails(long _imageid, int _position)
		{
			position = _position;
			imageid = _imageid;
		}

		@Override
		public void run()
		{
			// Obtained up front so arg1 is set for both outcomes.
			Message msg = handler.obtainMessage();
			msg.arg1 = position;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory;
			// dithering is turned off.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), imageid,
					MediaStore.Images.Thumbnails.MINI_KIND, options);
			if (bitmap != null)
			{
				synchronized (imageCache)
				{
					// Cached before posting, so a getView for this folder after this point hits
					// the cache instead of starting another thread.
					imageCache.put(imageid, new SoftReference<Bitmap>(bitmap));
				}
				msg.what = 1;
				msg.obj = bitmap;
			}
			else
			{
				msg.what = 0;
			}
			handler.sendMessage(msg);
		}

	}
}
