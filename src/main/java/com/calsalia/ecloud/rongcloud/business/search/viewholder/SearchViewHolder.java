/*
 * Wraps one RecyclerView item view and lets callers set text on its children by id. Each child is
 * looked up once and then served from a cache that belongs to this holder. Setters return the
 * holder, so calls can be chained.
 */
package com.calsalia.ecloud.rongcloud.business.search.viewholder;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    private final View convertView;
    /**
     * Maps view id to child view and is filled lazily by getView. It lives as long as the holder,
     * so a recycled holder keeps reusing the same child instances.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
    private final LinkedHashSet<Integer> itemChildLongClickViewIds = new LinkedHashSet<>();

    public SearchViewHolder(View view) {
        super(view);
        convertView = view;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Throws ClassCastException if the id resolves to a view that is not a TextView, and
     * NullPointerException if the item has no child with that id.
     */
    public SearchViewHolder setText(@IdRes int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Looks up a child view by id, caching the result.
     */
    private <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
