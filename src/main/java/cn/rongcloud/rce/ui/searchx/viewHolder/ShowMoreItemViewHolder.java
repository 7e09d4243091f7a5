/*
 * Row that offers more results for one module. update records the module and label, and a tap
 * anywhere on the row passes that module to the listener set by setOnShowMoreItemClickListener.
 */
package cn.rongcloud.rce.ui.searchx.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.searchx.OnShowMoreItemClickListener;
import cn.rongcloud.rce.ui.searchx.SearchableModule;

public class ShowMoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView showMore;

    private SearchableModule module;
    private OnShowMoreItemClickListener onShowMoreItemClickListener;

    public ShowMoreItemViewHolder(View itemView) {
        super(itemView);
        // The whole row is the click target, not only the text view.
        itemView.setOnClickListener(this);
        showMore = (TextView) itemView.findViewById(R.id.tv_show_more_text);
    }

    public void setOnShowMoreItemClickListener(OnShowMoreItemClickListener listener) {
        this.onShowMoreItemClickListener = listener;
    }

    public void update(SearchableModule module, String text) {
        this.module = module;
        showMore.setText(text);
    }

    @Override
    public void onClick(View v) {
        // A tap before a listener is set does nothing; a tap before update passes a null module.
        if (onShowMoreItemClickListener != null) {
            onShowMoreItemClickListener.onShowMoreItemClick(module);
        }
    }
}
