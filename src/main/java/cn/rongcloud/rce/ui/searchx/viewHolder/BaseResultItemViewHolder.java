/*
 * Base for search result rows: looks up the portrait, highlighted title and detail views once when
 * built and leaves filling them to subclasses through update, with the item type as the generic
 * parameter.
 */
package cn.rongcloud.rce.ui.searchx.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;

import io.rong.imkit.widget.AsyncImageView;

public abstract class BaseResultItemViewHolder<ResultItemType> extends BaseSearchResultViewHolder {
    protected AsyncImageView portrait;
    protected StyledTextView title;
    protected TextView detail;

    public BaseResultItemViewHolder(View itemView ,boolean isShowDetail){
        super(itemView);
        portrait = (AsyncImageView)itemView.findViewById(R.id.rce_portrait);
        title = (StyledTextView) itemView.findViewById(R.id.rce_title);
        detail = (TextView) itemView.findViewById(R.id.rce_detail);
        // Sets only the starting visibility; subclasses may show or hide the detail line again
        // when binding.
        detail.setVisibility(isShowDetail ? View.VISIBLE : View.GONE);
    }

    abstract public void update(ResultItemType resultItem);
}
