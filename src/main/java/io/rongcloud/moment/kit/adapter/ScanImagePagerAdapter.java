/*
 * Backs a ViewPager with one full-size ImageView page for each uri in the list. instantiateItem
 * builds a page on demand, starts the shared ImageLoader on it and adds it to the container, and
 * destroyItem removes it again. The view itself serves as the page key. A null list gives no
 * pages.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * Full-screen pages of pictures; a tap on a picture is reported with its uri.
 */
public class ScanImagePagerAdapter extends PagerAdapter {

    public interface OnClickListener {
        void onClick(String uri);
    }

    private final Context mContext;
    private final List<String> mData;
    private final OnClickListener mListener;

    public ScanImagePagerAdapter(Context context, List<String> data, OnClickListener listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The uri is captured per page, so a tap reports the picture this page was built for.
        final String uri = mData.get(position);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(uri);
                }
            }
        });
        // The picture arrives through the image loader after the page is already in place.
        ImageLoader.getInstance().displayImage(uri, image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the ImageView that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    /**
     * Pages follow the list when a picture is taken out of it.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, which
        // reloads the pictures still shown.
        return POSITION_NONE;
    }
}
