/*
 * A holder for a plain divider row. It has no views to bind, so update is left empty.
 */
package cn.rongcloud.rce.ui.contactx.common.viewHolder;

import android.view.View;

public class DividerItemViewHolder extends BaseItemViewHolder<Object> {


    public DividerItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void update(Object data) {
    }

}
