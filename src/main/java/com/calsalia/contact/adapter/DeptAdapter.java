/*
 * Binds organization nodes into item_organization_dept rows with a name, a hidden department icon
 * and a checkbox that adds or removes the node from the shared SelectDataUtil selection. After
 * each toggle it posts an EventContact so listening screens can refresh; the adapter itself does
 * not redraw.
 */
package com.calsalia.contact.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;

public class DeptAdapter extends BaseQuickAdapter<OrganizationEntity, BaseViewHolder> {
    public DeptAdapter() {
        super(R.layout.item_organization_dept);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrganizationEntity item) {
        if (item == null) {
            return;
        }

        TextView nameTv = holder.getView(R.id.tv_item_organization_user_name);
        View deptIcon = holder.getView(R.id.iv_item_organization_user_dept_icon);
        final CheckBox checkBox = holder.getView(R.id.cb_item_organization_user_sel);

        nameTv.setText(item.getNodeName());
        deptIcon.setVisibility(View.GONE);
        // only department nodes (type "1") show a checkbox
        checkBox.setVisibility("1".equals(item.getNodeType()) ? View.VISIBLE : View.GONE);
        // The setOnClickListener call below makes the view clickable again, as Android's View does
        // when a listener is set, so taps still reach the listener.
        checkBox.setClickable(false);
        checkBox.setChecked(SelectDataUtil.isContain(item));

        // Set on every bind so a recycled row's listener targets the item now shown.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is read at click time, so the toggle follows SelectDataUtil rather
                // than the box's own checked state.
                if (!SelectDataUtil.isContain(item)) {
                    SelectDataUtil.add(item);
                } else {
                    SelectDataUtil.remove(item);
                }
                EventBusUtils.post(new EventContact("event_contact_refresh_select_dept"));
            }
        });
    }
}
