/*
 * Base view holder for checkable search results. It looks up the checkbox, portrait, title and
 * detail views once and shows or hides the detail line by the constructor flag, so every subclass
 * starts with the same row layout.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseSearchResultViewHolder;

import io.rong.imkit.widget.AsyncImageView;

public class BaseCheckableResultItemViewHolder<ResultItemType> extends BaseSearchResultViewHolder {
    protected ImageView checkBox;
    protected AsyncImageView portrait;
    protected StyledTextView title;
    protected TextView detail;

    public BaseCheckableResultItemViewHolder(View itemView, boolean needDetail) {
        super(itemView);

        checkBox = itemView.findViewById(R.id.rce_checkbox);
        portrait = itemView.findViewById(R.id.rce_portrait);
        title = itemView.findViewById(R.id.rce_title);
        detail = itemView.findViewById(R.id.rce_detail);

        int detailVisibility = needDetail ? View.VISIBLE : View.GONE;
        detail.setVisibility(detailVisibility);
    }

    /**
     * Does nothing here, so binding an item of the type parameter is left to subclasses that
     * override it.
     */
    public void update(ResultItemType resultItemType) {
    }
}
