/*
 * A base row holder for these lists. Subclasses bind one value of type T through update, and the
 * nested Clickable and Checkable interfaces bind an ItemWrapper, the latter together with a
 * CheckStatus.
 */
package cn.rongcloud.rce.ui.contactx.common.viewHolder;

import android.view.View;

import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseSearchResultViewHolder;

public abstract class BaseItemViewHolder<T> extends BaseSearchResultViewHolder {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void update(T data);

    public interface Clickable {
        void update(ItemWrapper item);
    }

    public interface Checkable {

        void update(ItemWrapper item, CheckStatus status);
    }
}
