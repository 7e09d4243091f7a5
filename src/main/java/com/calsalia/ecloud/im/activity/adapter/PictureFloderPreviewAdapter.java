/*
 * Shows the pictures of one folder as a grid of thumbnails, each with a selection checkbox. One
 * LoadThumbnails thread, started in the constructor, drains a queue that getView fills on cache
 * misses. Each loaded mini thumbnail goes into a soft-reference cache, and the item is posted to
 * UpdateThumbnailsHandler, which reads the bitmap back from the cache and sets it in the grid cell
 * now showing that item. Checkbox clicks update the item's selected flag and report to the
 * PictureCallback, which must be set through setCallback before any click. The queue and the cache
 * are each guarded by synchronizing on themselves; onDestroy recycles cached bitmaps and stops the
 * loader.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PictureFloderPreviewAdapter extends ArrayAdapter<PictureFolderItem>
{

	private final LayoutInflater mInflater;
	private final HashMap<Long, SoftReference<Bitmap>> imageCache;
	private final UpdateThumbnailsHandler handler;
	private PictureCallback callback;
	private final LoadThumbnails loadThumbnails;

	public PictureFloderPreviewAdapter(Context context, List<PictureFolderItem> objects, GridView gridView)
	{
		// Resource and text-view ids are 0 because getView inflates and fills its own layout.
		super(context, 0, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Long, SoftReference<Bitmap>>();
		handler = new UpdateThumbnailsHandler(gridView, this);
		loadThumbnails = new LoadThumbnails();
		// The loader lives for the adapter's lifetime, blocking on its queue when idle; stopLoad,
		// called from onDestroy, ends its loop.
		loadThumbnails.start();
	}

	public void setCallback(PictureCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PictureFloderItemHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.pictrue_folder_preview_item, null);
			holder = new PictureFloderItemHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PictureFloderItemHolder) convertView.getTag();
		}
		// 设置缩略图
		PictureFolderItem folderitem = getItem(position);
		// The checked state comes from the item rather than from the recycled view, and a fresh
		// listener is bound each time so a click updates the item this cell now shows.
		holder.getCkPictrue().setChecked(folderitem.isSelected());
		holder.getCkPictrue().setOnClickListener(new OnSelectClick(folderitem, holder.getCkPictrue()));
		Bitmap thumbnail = null;
		synchronized (imageCache)
		{
			if (imageCache.containsKey(folderitem.getImageid()))
			{
				thumbnail = imageCache.get(folderitem.getImageid()).get();
				if (thumbnail != null)
				{
					holder.getIvThumb().setImageBitmap(thumbnail);
				}
			}
		}

		if (thumbnail == null)
		{
			holder.getIvThumb().setImageDrawable(null);
			// Each miss enqueues the item; an item requested twice before its load runs is fetched
			// twice, and the later fetch replaces the cache entry.
			loadThumbnails.notifyLoad(folderitem);
		}
		return convertView;
	}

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
		// Wakes the loader so it sees isRunning false and leaves its loop; a fetch already under
		// way finishes first.
		loadThumbnails.stopLoad();
	}

	class PictureFloderItemHolder
	{
		private final View view;
		private CheckBox ckPictrue;
		private ImageView ivThumb;

		PictureFloderItemHolder(View view)
		{
			this.view = view;
		}

		// 缩略图
		ImageView getIvThumb()
		{
			if (ivThumb == null)
			{
				ivThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
			}
			return ivThumb;
		}

		// 复选框
		CheckBox getCkPictrue()
		{
			if (ckPictrue == null)
			{
				ckPictrue = (CheckBox) view.findViewById(R.id.pictrue_cbx);
			}
			return ckPictrue;
		}

	}

	private class OnSelectClick implements View.OnClickListener
	{
		private final PictureFolderItem item;
		private final CheckBox selectBox;

		OnSelectClick(PictureFolderItem item, CheckBox selectBox)
		{
			this.item = item;
			this.selectBox = selectBox;
		}

		@Override
		public void onClick(View v)
		{
			// The CheckBox has already toggled when onClick runs, so isChecked reports the new
			// state.
			item.setSelected(selectBox.isChecked());
			callback.selectedPicture(selectBox.isChecked(), item.getFilePath(), selectBox);
		}

	}

	private class LoadThumbnails extends Thread
	{
		// 在线程启动前就创建，避免 notifyLoad/stopLoad 先于 run 被调用
		private final Vector<PictureFolderItem> queue = new Vector<PictureFolderItem>();
		/**
		 * Set true when run starts; stopLoad sets it false under the queue lock, and run checks it
		 * again after each wait.
		 */
		private boolean isRunning;

		@Override
		public void run()
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			isRunning = true;
			while (isRunning)
			{
				PictureFolderItem item;
				synchronized (queue)
				{
					// Waits only while the queue is empty; notifyLoad and stopLoad both notify
					// under the same lock, so a wake-up finds either an item or isRunning false.
					if (queue.isEmpty())
					{
						try
						{
							queue.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					// Also leaves when an interrupt ends the wait while the queue is still empty.
					if (!isRunning || queue.isEmpty())
					{
						break;
					}

					// Oldest request first.
					item = queue.remove(0);
				}
				// Fetched outside the queue lock so getView can keep enqueuing while this call
				// blocks.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
						item.getImageid(), MediaStore.Images.Thumbnails.MINI_KIND, options);
				Message msg = handler.obtainMessage();
				if (bitmap != null)
				{
					synchronized (imageCache)
					{
						imageCache.put(item.getImageid(), new SoftReference<Bitmap>(bitmap));
					}
					msg.what = 1;
					// The item is sent rather than a position, since positions may change while
					// loading; the handler resolves the current position with getPosition.
					msg.obj = item;
				}
				else
				{
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}

		}

		void notifyLoad(PictureFolderItem item)
		{
			synchronized (queue)
			{
				queue.add(item);
				queue.notify();
			}
		}

		void stopLoad()
		{
			synchronized (queue)
			{
				isRunning = false;
				queue.notify();
			}
		}
	}

	static class UpdateThumbnailsHandler extends Handler
	{
		private final GridView gridView;
		private final PictureFloderPreviewAdapter adapter;

		UpdateThumbnailsHandler(GridView gridView, PictureFloderPreviewAdapter adapter)
		{
			this.gridView = gridView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg)
		{
			int id = msg.what;
			if (id == 1)
			{
				PictureFolderItem item = (PictureFolderItem) msg.obj;
				// getPosition gives -1 for an item no longer in the adapter; with first visible
				// position 5 that is child -6, for which getChildAt returns null.
				int index = adapter.getPosition(item);
				SoftReference<Bitmap> ref;
				synchronized (adapter.imageCache)
				{
					ref = adapter.imageCache.get(item.getImageid());
				}
				// The entry is gone if onDestroy cleared the cache after this load was posted.
				if (ref == null)
				{
					return;
				}
				// Null if the soft reference was cleared, which leaves the cell blank.
				Bitmap bitmap = ref.get();
				int firstVisiblePosition = gridView.getFirstVisiblePosition();
				View view = gridView.getChildAt(index - firstVisiblePosition);
				if (view != null)
				{
					ImageView ivThumb = (ImageView) view.findViewById(R.id.pictrue_thumb);
					ivThumb.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * getSelectCount is not called by this adapter; selectedPicture gets the new checked state,
	 * the item's file path and the checkbox that was clicked.
	 */
	public interface PictureCallback
	{
		public int getSelectCount();

		public void selectedPicture(boolean isSelect, String path, CheckBox selectBox);
	}

}
