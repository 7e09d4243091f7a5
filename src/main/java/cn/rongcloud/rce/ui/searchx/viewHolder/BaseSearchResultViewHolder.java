/*
 * Row holder that keeps its own reference to the row view. setItemView changes what getItemView
 * returns but not RecyclerView's final itemView field.
 */
package cn.rongcloud.rce.ui.searchx.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseSearchResultViewHolder extends RecyclerView.ViewHolder {
    private View view;

    public BaseSearchResultViewHolder(View itemView){
        super(itemView);
        this.view=itemView;
    }

    public View getItemView() {
        return view;
    }

    public void setItemView(View itemView) {
        this.view = itemView;
    }
}
