/*
 * Holder for a divider row; it binds no data.
 */
package cn.rongcloud.rce.ui.searchx.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemViewHolder extends  RecyclerView.ViewHolder{

    public DividerItemViewHolder(View view){
        super(view);
    }

}
