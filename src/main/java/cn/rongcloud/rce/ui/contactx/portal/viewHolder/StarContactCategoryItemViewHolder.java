/*
 * Heading row for the starred-contact section; a click asks the listener to flip the expansion,
 * using the state kept by the parent.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.rce.ui.contactx.portal.OnStarContactCategoryItemClickListener;

public class StarContactCategoryItemViewHolder extends ContactExpandableItemViewHolder<String> {
    private OnStarContactCategoryItemClickListener listener;

    public StarContactCategoryItemViewHolder(View itemView, boolean enableExpand) {
        super(itemView, enableExpand);
    }

    public void setOnStarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(String item, boolean isExpanded) {
        // The item text is not shown; only the parent's expansion state and arrow icon are
        // updated.
        super.update(item, isExpanded);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Sends the requested new state, for example true when the section is currently
            // collapsed.
            listener.onStarContactCategoryItemClick(!isExpanded);
        }
    }
}
