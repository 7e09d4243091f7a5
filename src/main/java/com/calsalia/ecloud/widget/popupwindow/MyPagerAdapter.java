/*
 * Pager adapter over a fixed list of ready-made views: a page is added to the container when the
 * pager needs it and removed when it is dropped. Each view serves as its own key object.
 */
package com.calsalia.ecloud.widget.popupwindow;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分享面板的分页: each page is one of the given views.
 */
public class MyPagerAdapter extends PagerAdapter {

    private final List<? extends View> mPages;

    public MyPagerAdapter(List<? extends View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A view can have only one parent, so destroyItem must have removed the page before it is
        // added again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
