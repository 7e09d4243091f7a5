/*
 * Feeds a RecyclerView with moment rows. setItems replaces the whole list and redraws it. Each new
 * holder is inflated from the public feed row layout and gets the one listener given to the
 * constructor, and binding hands the row's MomentItemModel to the holder. Listener callbacks
 * receive adapter positions, which getItem turns back into the row they refer to.
 */
package io.rongcloud.moment.kit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.PublicFeedViewHolder;
import io.rongcloud.moment.kit.views.PCPopupWindows;

import java.util.ArrayList;
import java.util.List;

/**
 * The moments of everybody, one row a moment. Each row reports what is done on it through
 * OnItemClickListener (positions are adapter positions).
 */
public class PublicMomentAdapter extends RecyclerView.Adapter<PublicFeedViewHolder> {

    public interface OnItemClickListener {
        void onPopUpWindowClicked(PCPopupWindows popupWindows, int position);

        void onPraiseButtonClicked(int position);

        void onCommentButtonClicked(int position);

        void onNameOrPortraitClicked(View v, String userId);

        void onDeleteFeedClicked(int position);

        void onContentLongClicked(CharSequence content);

        void onContentExpandClick(int position, boolean isExpand);

        void onCommentItemLongClicked(String content);

        void onCommentItemClicked(int position, String commentId, int distance);
    }

    /**
     * The adapter keeps its own list, so later changes to the caller's list show only after
     * setItems is called again.
     */
    private final List<MomentItemModel> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public PublicMomentAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MomentItemModel> models) {
        // Clearing first makes setItems a replacement rather than an append. A null list fails in
        // addAll after the old rows are already gone.
        items.clear();
        items.addAll(models);
        // Redraws every row, since no finer change is worked out.
        notifyDataSetChanged();
    }

    public MomentItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public PublicFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PublicFeedViewHolder holder = new PublicFeedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rcm_item_feed_public, parent, false));
        // The listener is attached once, when the holder is made. Recycled holders keep it, so
        // every row reports to the same listener.
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PublicFeedViewHolder holder, int position) {
        holder.bindView(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
