/*
 * RecyclerView adapter that forwards the item count, view types, holder creation and binding to a
 * SearchResultSupportFragment. Result layout and data are therefore owned by that fragment.
 */
package cn.rongcloud.rce.ui.searchx;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SearchResultSupportFragment searchResultSupportFragment;
    public SearchResultAdapter(SearchResultSupportFragment searchResultSupportFragment) {
        this.searchResultSupportFragment = searchResultSupportFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates creation so the fragment decides the layout for each viewType it returns from
        // getItemViewType.
        return searchResultSupportFragment.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        searchResultSupportFragment.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return searchResultSupportFragment.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null fragment yields an empty list. The other methods have no such guard, but
        // RecyclerView does not call them when the count is 0.
        if (searchResultSupportFragment == null) {
            return 0;
        }
        return searchResultSupportFragment.getItemCount();
    }
}
