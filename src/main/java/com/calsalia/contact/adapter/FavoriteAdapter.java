/*
 * Binds FavoriteEntity rows into the same item_organization_user layout that RecentlyAdapter uses,
 * setting the name from getName and the avatar through HeaderImageUtil, which here receives a
 * FavoriteEntity rather than an OrganizationEntity.
 */
package com.calsalia.contact.adapter;

import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

public class FavoriteAdapter extends BaseQuickAdapter<FavoriteEntity, BaseViewHolder> {
    public FavoriteAdapter() {
        super(R.layout.item_organization_user);
    }

    @Override
    protected void convert(BaseViewHolder holder, FavoriteEntity item) {
        // A null item returns early, so the recycled row keeps what it showed before.
        if (item == null) {
            return;
        }

        TextView nameTv = holder.getView(R.id.tv_item_organization_user_name);

        nameTv.setText(item.getName());

        HeaderImageSingleView avatarIv = holder.getView(R.id.hiv_item_organization);
        HeaderImageUtil.setSingleHeaderImage(avatarIv, 12, item);
    }
}
