/*
 * Shows each selected OrganizationEntity as just an avatar in item_contact_select_user rows,
 * handing the view and item to HeaderImageUtil.setSingleHeaderImage with the same 12 argument the
 * other adapters pass. Nothing else is bound, so the layout supplies the rest of the row.
 */
package com.calsalia.contact.adapter;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

public class ContactSelectAdapter extends BaseQuickAdapter<OrganizationEntity, BaseViewHolder> {

    public ContactSelectAdapter() {
        super(R.layout.item_contact_select_user);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrganizationEntity item) {
        HeaderImageSingleView avatarIv = holder.getView(R.id.hiv_item_contact_select_avatar);
        HeaderImageUtil.setSingleHeaderImage(avatarIv, 12, item);
    }
}
