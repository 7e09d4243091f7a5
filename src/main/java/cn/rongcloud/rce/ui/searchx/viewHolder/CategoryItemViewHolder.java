/*
 * Header row for one result category. update puts the given title into the tv_title text view, and
 * the row does not handle clicks.
 */
package cn.rongcloud.rce.ui.searchx.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.searchx.SearchableModule;

public class CategoryItemViewHolder extends RecyclerView.ViewHolder {
    private TextView labelTextView;

    public CategoryItemViewHolder(View itemView) {
        super(itemView);
        labelTextView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    public void update(SearchableModule module, String title) {
        labelTextView.setText(title);
    }
}
