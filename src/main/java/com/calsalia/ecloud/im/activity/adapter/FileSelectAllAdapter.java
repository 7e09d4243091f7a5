/*
 * Binds a list of maps, each holding a name, a FILE_TYPE and a path, to list rows that show the
 * name and an icon. getView reuses recycled rows through a ViewHolder kept in the view tag, then
 * setImage picks the icon. Directories get one fixed resource and files get a resource chosen by
 * their lower-cased suffix. Files whose suffix maps to file_img, or equals "apk", also get a
 * preview loaded asynchronously. The row's ImageView carries the item's path as a keyed tag, so a
 * late result can be matched to the row that asked for it.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.im.util.AsyncImageLoaderFile;
import com.calsalia.ecloud.im.util.IMUtil;
import com.calsalia.ecloud.utils.FileUtil;
import com.calsalia.modulebase.utils.GlideImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件选择列表适配器
 * 
 */
public class FileSelectAllAdapter extends BaseAdapter
{

	private final Context mContext;

	private final LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, so its later changes show once the adapter is
	 * notified; a null list gives zero rows.
	 */
	private final ArrayList<HashMap<String, Object>> mDatas;

	/**
	 * Values expected under the "type" key; setImage compares them by identity, so an entry
	 * holding neither constant gets no icon set there.
	 */
	public static enum FILE_TYPE
	{
		DIR, FILE;
	}

	/**
	 * 构造数据
	 * @param context
	 * @param datas 用于显示的数据。ArrayList<HashMap<String, Object>> ,name:String，type：FILE_TYPE path:String
	 */
	public FileSelectAllAdapter(Context context, ArrayList<HashMap<String, Object>> datas)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
	}

	@Override
	public int getCount()
	{
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int i)
	{
		// Null when there is no list; otherwise List.get throws for an index outside 0..size-1.
		return mDatas == null ? null : mDatas.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	static class ViewHolder
	{
		TextView name;
		ImageView image;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the holder stored in its tag
		// lets later calls skip findViewById.
		if (view == null)
		{
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.app_im_file_select_all_listitem, null);

			holder.name = (TextView) view.findViewById(R.id.app_im_file_select_listitem_name);
			holder.image = (ImageView) view.findViewById(R.id.app_im_file_select_listitem_img);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		HashMap<String, Object> map = mDatas.get(i);
		holder.name.setText((String) map.get("name"));
		setImage(holder, map);
		return view;
	}

	private void setImage(ViewHolder holder, HashMap<String, Object> map)
	{
		// Tagged before any load starts, so the apk callback below, which may fire after this row
		// is rebound to another item, can tell whether the row still shows this path.
		holder.image.setTag(R.id.app_im_file_select_listitem_img, map.get("path"));
		if (FILE_TYPE.DIR == map.get("type"))
		{
			holder.image.setImageResource(IMUtil.getImageId("."));
		}
		else if (FILE_TYPE.FILE == map.get("type"))
		{
			// Lower-cased so the resource lookup and the "apk" check ignore letter case.
			String suffix = FileUtil.getSuffix((String) map.get("name")).toLowerCase();
			int id = IMUtil.getImageId(suffix);
			holder.image.setImageResource(id);
			// show pictrue\apk
			AsyncImageLoaderFile imageLoaderFile = AsyncImageLoaderFile.getInstance();
			// When the suffix maps to file_img, Glide loads the file at the path into the icon,
			// with file_unknown passed as its fallback resource.
			if (R.drawable.file_img == id)
			{
				GlideImageUtil.getInstance()
						.loadImage(mContext, (String) map.get("path"), holder.image, R.drawable.file_unknown);
			}
			else if ("apk".equals(suffix))
			{
				// The callback holds this holder. If the view is recycled before the load ends,
				// its path tag no longer matches and the drawable is dropped.
				final String path = (String) map.get("path");
				imageLoaderFile.loadDrawable(path, new AsyncImageLoaderFile.ImageCallback()
				{
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl)
					{
						if (path != null && path.equals(holder.image.getTag(R.id.app_im_file_select_listitem_img)))
							holder.image.setImageDrawable(imageDrawable);
					}
				}, 3024);
			}
		}
	}
}
