/*
 * A holder for a fixed divider row. It finds the divider view once but binds no data, so update
 * does nothing.
 */
package cn.rongcloud.rce.ui.contactx.common.viewHolder;

import android.view.View;

import cn.rongcloud.rce.R;

public class Divider6dpItemViewHolder extends BaseItemViewHolder<Object> {
    private View mDivider;

    public Divider6dpItemViewHolder(View itemView) {
        super(itemView);
        mDivider = itemView.findViewById(R.id.lx_item_divider);
    }

    @Override
    public void update(Object data) {

    }


}
