/*
 * Binds OrganizationEntity items into item_organization_user rows, showing the node name and an
 * avatar from HeaderImageUtil. It is the same row binding FavoriteAdapter does, but it reads
 * getNodeName from an organization node.
 */
package com.calsalia.contact.adapter;

import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

public class RecentlyAdapter extends BaseQuickAdapter<OrganizationEntity,BaseViewHolder> {
    public RecentlyAdapter() {
        super(R.layout.item_organization_user);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrganizationEntity item) {
        // Null items return early and bind nothing.
        if (item == null) {
            return;
        }

        TextView nameTv = holder.getView(R.id.tv_item_organization_user_name);
        nameTv.setText(item.getNodeName());
        HeaderImageSingleView avatarIv = holder.getView(R.id.hiv_item_organization);
        HeaderImageUtil.setSingleHeaderImage(avatarIv, 12, item);
    }
}
