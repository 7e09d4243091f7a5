/*
 * Shows each chosen OrganizationEntity as one line with its node name in item_dept_select rows;
 * null items are skipped and leave the recycled row as it was.
 */
package com.calsalia.contact.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.databaselib.table.OrganizationEntity;

public class DeptSelectAdapter extends BaseQuickAdapter<OrganizationEntity, BaseViewHolder> {

    public DeptSelectAdapter() {
        super(R.layout.item_dept_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrganizationEntity item) {
        if (item == null) {
            return;
        }
        // Only the name is bound; nothing else in the row depends on the item.
        TextView textView = helper.getView(R.id.tv_item_dept_select_name);
        textView.setText(item.getNodeName());
    }
}
