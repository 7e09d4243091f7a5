/*
 * Draws a breadcrumb of OrganizationEntity path nodes, styling each item by comparing it with the
 * last element of getData. The last node gets the blue-sky colour with its nav icon hidden, and
 * earlier nodes are grey with the icon shown.
 */
package com.calsalia.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.databaselib.table.OrganizationEntity;

import java.util.List;

public class OrganizationNavAdapter extends BaseQuickAdapter<OrganizationEntity, BaseViewHolder> {

    private final Context context;

    public OrganizationNavAdapter(Context context) {
        super(R.layout.item_aorganization_nav);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, OrganizationEntity item) {
        if (item == null) {
            return;
        }
        TextView nameTv = holder.getView(R.id.tv_item_organization_nav);
        ImageView navIconIv = holder.getView(R.id.iv_item_organization_nav);
        nameTv.setText(item.getNodeName());
        List<OrganizationEntity> organizationEntityList = getData();
        // With a single entry nothing is styled and the layout defaults apply; with [Root, Sales,
        // East], East is blue with its icon INVISIBLE, keeping its space, and Root and Sales are
        // grey with the icon visible.
        if (organizationEntityList.size() > 1) {
            // equals decides the match, so an earlier entry equal to the last one is styled as the
            // last.
            if (item.equals(organizationEntityList.get(organizationEntityList.size() - 1))) {
                navIconIv.setVisibility(View.INVISIBLE);
                nameTv.setTextColor(context.getResources().getColor(R.color.color_blue_sky));
            } else {
                navIconIv.setVisibility(View.VISIBLE);
                nameTv.setTextColor(context.getResources().getColor(R.color.color_gray));
            }
        }
    }
}
