/*
 * A row holder for a category label. It looks up the tv_category_name TextView once in the
 * constructor and sets the given string on each update.
 */
package cn.rongcloud.rce.ui.contactx.common.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

public class CategoryLabelItemViewHolder extends BaseItemViewHolder<String> {

    private TextView textView;

    public CategoryLabelItemViewHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView.findViewById(R.id.tv_category_name);
    }

    @Override
    public void update(String data) {
        this.textView.setText(data);
    }
}
