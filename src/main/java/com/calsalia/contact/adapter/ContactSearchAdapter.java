/*
 * Binds search results, each an OrganizationEntity, into item_search_user rows. The host sets the
 * query with setSearchContent and the mode with setIsSelect, and convert reads both fields on
 * every bind, so a change affects only rows bound afterwards. Each row shows the name passed
 * through StringUtil.matcherSearchTitle with the query and a highlight colour, the account in
 * parentheses, the last department segment, an optional checkbox and an avatar.
 */
package com.calsalia.contact.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.contact.R;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.contact.utils.StringUtil;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

public class ContactSearchAdapter extends BaseQuickAdapter<OrganizationEntity, BaseViewHolder> {
    /**
     * Starts empty so a bind before any search still passes a non-null query.
     */
    private String searchContent = "";
    /**
     * Mode flag read by convert: "1" shows the checkbox, "0" or any other value leaves it
     * untouched; it must not be null, since switching on a null String throws.
     */
    private String isSelect = "0";

    public ContactSearchAdapter() {
        super(R.layout.item_search_user);
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    protected void convert(BaseViewHolder holder, OrganizationEntity item) {
        if (item == null) {
            return;
        }
        TextView nameTv = holder.getView(R.id.tv_item_organization_user_name);
        TextView deptTv = holder.getView(R.id.tv_item_organization_user_dept);
        TextView accountTv = holder.getView(R.id.tv_item_organization_user_account);

        nameTv.setText(StringUtil.matcherSearchTitle(Color.parseColor("#32A0f0"), item.getNodeName(), searchContent));
        // A null account renders as "(null)" through string concatenation.
        accountTv.setText("(" + item.getLxAccount() + ")");

        // For "A/B/C", the row shows "C". A value made only of slashes splits to an empty array,
        // so the index error is caught and the department text stays empty.
        String fullDept = item.getFullDept();
        // Cleared first so a recycled row does not keep the previous item's department when this
        // one has none.
        deptTv.setText("");
        if (!TextUtils.isEmpty(fullDept)) {
            try {
                String[] split = fullDept.split("/");
                deptTv.setText(split[split.length - 1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (isSelect) {
            case "0":
                break;
            case "1":
                CheckBox checkBox = holder.getView(R.id.cb_item_organization_user_sel);
                // Not clickable, so the box only mirrors SelectDataUtil membership and cannot be
                // toggled on its own.
                checkBox.setClickable(false);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(SelectDataUtil.isContain(item));
                break;
        }

        HeaderImageSingleView avatarIv = holder.getView(R.id.hiv_item_organization);
        HeaderImageUtil.setSingleHeaderImage(avatarIv, 12, item);
    }
}
