/*
 * Backs the picture grid with the same PictureFolderItem list the activity owns, so the selection
 * flags written here belong to the activity too. The image ids are copied once at construction
 * into an AsyncImageLoader in id mode. getView draws only bitmaps already in the loader's memory
 * cache and otherwise leaves the cell blank behind its placeholder. A checkbox click writes the
 * new flag into the item, tints a selected thumbnail gray and then reports to the
 * ImageSelectListener, which may undo the change through the checkbox it is passed.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calsalia.ecloud.R;

import java.util.ArrayList;
import java.util.List;

class GalleryFolderListAdapter extends BaseAdapter {
    private final AsyncImageLoader imageLoader;
    private final List<PictureFolderItem> listData;
    private final LayoutInflater inflater;

    public GalleryFolderListAdapter(Context context, List<PictureFolderItem> listData, View container) {
        this.listData = listData;
        inflater = LayoutInflater.from(context);
        // The ids are taken only here, so items added to the list later never reach the loader.
        List<Long> imageIds = new ArrayList<Long>();
        for (PictureFolderItem d : listData) {
            imageIds.add(d.getImageid());
        }
        imageLoader = new AsyncImageLoader(context, container, imageIds, ImageCache.LOAD_BY_ID);
    }

    private ImageSelectListener imageSelectListener;

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        CheckBox checkBox;
        ImageView imageView;
        ImageView default_folder_img;
    }

    /**
     * 图片选中状态变化的监听接口
     */
    public interface ImageSelectListener {
        /**
         * 接口回调的方法
         */
        public void onImageSelect(boolean isChecked, int position, CheckBox checkBox);
    }


    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final PictureFolderItem model = listData.get(position);
        ImageView img;
        final CheckBox checkBox;
        // A recycled row keeps its ViewHolder in the view tag, which avoids repeated findViewById
        // calls.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.gallery_folder_list_item, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.folder_list_item_img);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.folder_list_item_check);
            viewHolder.default_folder_img = (ImageView) view.findViewById(R.id.default_folder_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        img = viewHolder.imageView;
        // Tags are rewritten on every bind because a recycled row still carries the previous
        // item's tags.
        img.setTag(model.getImageid());
        viewHolder.default_folder_img.setTag((model.getImageid() + "default"));
        viewHolder.default_folder_img.setVisibility(View.VISIBLE);
        // 从内存缓存读取图片
        Bitmap bitmap = imageLoader.getBitmapFromMemCache(model.getImageid());
        if (null != bitmap) {
            img.setImageBitmap(bitmap);
        } else {
            viewHolder.default_folder_img.setVisibility(View.VISIBLE);
            // Clearing the bitmap stops a recycled row from showing the previous item's thumbnail.
            img.setImageBitmap(null);
        }

        //设置选中类型，根据数据显示是否选中
        viewHolder.checkBox.setChecked(model.isSelected());
        // A selected thumbnail is multiplied with gray; the click handler applies the same rule so
        // the tint changes at once.
        if (model.isSelected()) {
            img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            img.clearColorFilter();
        }
        checkBox = viewHolder.checkBox;

        final ImageView finalImg = img;
        // A new listener is set on each bind so it captures this row's current position and model,
        // not those of the item the view showed before.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean select = checkBox.isChecked();
                model.setSelected(select);
                if (select) {
                    finalImg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    finalImg.clearColorFilter();
                }

                checkBox.setChecked(model.isSelected());
                // The listener is optional; without one only the item flag and the tint change.
                if (imageSelectListener != null) {
                    imageSelectListener.onImageSelect(model.isSelected(), position, checkBox);
                }
            }
        });
        return view;
    }

    public void clearCache() {
        imageLoader.clearCache();
    }
}
