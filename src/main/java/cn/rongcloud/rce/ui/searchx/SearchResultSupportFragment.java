/*
 * Declares the row-creation, binding, view-type and count calls plus keyword storage that a
 * results fragment supplies to its list adapter.
 */
package cn.rongcloud.rce.ui.searchx;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface SearchResultSupportFragment {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemViewType(int position);

    int getItemCount();

    void setKeyword(String keyword);

    String getKeyword();

}
