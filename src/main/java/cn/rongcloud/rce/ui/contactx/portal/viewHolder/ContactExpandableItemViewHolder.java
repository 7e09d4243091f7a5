/*
 * Adds an expand indicator and an expansion state to contact rows. Subclasses bind through
 * update(item, isExpanded) and read isExpanded in their click handlers.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.R;

public abstract class ContactExpandableItemViewHolder<T> extends ContactBaseItemViewHolder<T> {
    protected ImageView indicator;
    protected boolean isExpanded;

    public ContactExpandableItemViewHolder(View itemView, boolean enableExpand) {
        super(itemView);
        indicator = (ImageView) itemView.findViewById(R.id.img_right_arrow);
        // When expansion is disabled, the arrow is hidden and the row is made non-clickable.
        if (!enableExpand) {
            indicator.setVisibility(View.GONE);
            itemView.setClickable(false);
        }
    }

    @Override
    public void update(T item) {

    }

    public void update(T item, boolean isExpanded) {
        this.isExpanded = isExpanded;
        // Expanded rows show the down icon, and collapsed rows show the right arrow.
        if (isExpanded) {
            indicator.setImageResource(R.mipmap.down_icon);
        } else {
            indicator.setImageResource(R.mipmap.img_right);
        }
    }
}
