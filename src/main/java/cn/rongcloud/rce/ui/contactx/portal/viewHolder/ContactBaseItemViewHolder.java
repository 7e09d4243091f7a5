/*
 * Base holder for contact rows: it finds the shared portrait and title views and sends whole-row
 * clicks to the subclass's onClick.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 通讯录 ViewHolder
 */

public abstract class ContactBaseItemViewHolder<T> extends BaseItemViewHolder<T> implements View.OnClickListener {
    protected AsyncImageView portraitImageView;
    protected TextView titleTextView;

    public ContactBaseItemViewHolder(View itemView) {
        super(itemView);
        portraitImageView = itemView.findViewById(R.id.rce_portrait);
        titleTextView = itemView.findViewById(R.id.rce_title);
        // The holder registers itself as the click listener, so each concrete subclass has to
        // supply onClick.
        itemView.setOnClickListener(this);
    }
}
