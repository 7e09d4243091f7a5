/*
 * Pager adapter over a fixed list of prebuilt ImageViews: each page's view is added to the
 * container when instantiated and removed when destroyed, and the view itself is the page key,
 * matched by identity in isViewFromObject.
 */
package com.calsalia.ecloud.login;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 功能 : 启动页面的 Adapter
 */
class SplashAdapter extends PagerAdapter {

    private final List<ImageView> mSplashData;

    public SplashAdapter(List<ImageView> mSplashData) {
        this.mSplashData = mSplashData;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return (mSplashData == null) ? 0 : mSplashData.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A null list or out-of-range position falls back to the base PagerAdapter implementation
        // instead of indexing the list.
        if (mSplashData == null || position >= mSplashData.size()) {
            return super.instantiateItem(container, position);
        }
        ImageView element = mSplashData.get(position);
        container.addView(element);
        return element;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
