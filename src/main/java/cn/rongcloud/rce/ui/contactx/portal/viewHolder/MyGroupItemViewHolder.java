/*
 * Fixed entry row for groups that has no data to bind and only forwards clicks to its listener, if
 * one is set.
 */
package cn.rongcloud.rce.ui.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.rce.ui.contactx.portal.OnMyGroupItemClickListener;

public class MyGroupItemViewHolder extends ContactBaseItemViewHolder<Object> {
    private OnMyGroupItemClickListener onMyGroupItemClickListener;

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener onMyGroupItemClickListener) {
        this.onMyGroupItemClickListener = onMyGroupItemClickListener;
    }

    public MyGroupItemViewHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void update(Object item) {

    }

    @Override
    public void onClick(View v) {
        if (onMyGroupItemClickListener != null) {
            onMyGroupItemClickListener.onMyGroupItemClick();
        }
    }
}
