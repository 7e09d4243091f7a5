/*
 * Shows one zoomable page per file path in a ViewPager and loads each full image through an
 * AsyncImageLoader in path mode, with a placeholder and a progress bar shown meanwhile. The view
 * inflated in instantiateItem is itself the page key: destroyItem removes it, and isViewFromObject
 * compares it by equality. The context must be an Activity, because the success callback posts the
 * bitmap through runOnUiThread.
 */
package com.calsalia.ecloud.im.multimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calsalia.ecloud.R;
import com.calsalia.modulebase.widgets.TouchImageView;

import java.util.List;

/**
 * 初始化viewPager的适配器
 */
class ImagePagerAdapter extends PagerAdapter {

    private final List<String> imagePaths;

    private final AsyncImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final Context context;

    private View.OnClickListener pagerClickListener;

    public ImagePagerAdapter(Context context, List<String> imagePaths, ViewPager container) {
        this.context = context;
        this.imagePaths = imagePaths;
        inflater = LayoutInflater.from(context);
        imageLoader = new AsyncImageLoader(context, container, ImageCache.LOAD_BY_PATH);

    }

    public void setPagerClickListener(View.OnClickListener pagerClickListener) {
        this.pagerClickListener = pagerClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        final String url = imagePaths.get(position);
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
        imageView.setTag(url);

        // The placeholder stays until a load succeeds; a failure only hides the progress bar.
        imageView.setImageResource(R.drawable.pic_thumb_bg);
        imageLoader.loadImage(imagePaths.get(position), new AsyncImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                bar.setVisibility(View.GONE);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFail() {
                bar.setVisibility(View.GONE);
            }
        });
        ((ViewPager) view).addView(imageLayout, 0);
        // The click listener is attached only when a page is created, so it must be set before
        // pages are built for all of them to get it.
        if(pagerClickListener != null){
            imageView.setOnClickListener(pagerClickListener);
        }
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * The state and update hooks are empty; nothing about the pages is saved or restored.
     */
    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
