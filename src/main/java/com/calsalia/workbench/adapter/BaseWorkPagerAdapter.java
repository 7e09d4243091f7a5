/*
 * Base ViewPager adapter that makes one page per list element. Each page is inflated from the
 * subclass's layout, filled by the subclass for its position, and added to the container; the
 * inflated view itself serves as the page key. Pages are removed when destroyed, and every page is
 * rebuilt after a data change.
 */
package com.calsalia.workbench.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseWorkPagerAdapter<T> extends PagerAdapter {

    private final List<T> list;

    protected BaseWorkPagerAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * free view
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * fill view
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View layout = LayoutInflater.from(container.getContext()).inflate(getLayoutId(), null);
        fillData(layout, position);
        container.addView(layout);
        return layout;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // edits to the list show up on screen.
        return POSITION_NONE;
    }

    protected abstract int getLayoutId();

    protected abstract void fillData(View view, int position);


    protected T getItem(int position) {

        // Positions at or past the end give null; with three items, position 3 returns null.
        if (list != null && list.size() > position) {
            return list.get(position);
        }

        return null;
    }

}
