/*
 * Renders one level of an organization tree, choosing a row layout per node type and binding it in
 * either browse or select mode. The constructor passes no layout to the base class and installs a
 * MultiTypeDelegate that maps nodeType strings to view types; convert then dispatches on isSelect
 * to loadShow or loadSelect. In select mode only user nodes get a checkbox, checked from
 * SelectDataUtil; in both modes only user nodes get an avatar.
 */
package com.calsalia.contact.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calsalia.contact.R;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;

public class OrganizationAdapter extends BaseQuickAdapter<OrganizationEntity, BaseViewHolder> {
    /**
     * View-type ids for the delegate; scope and department share the department layout, users get
     * the user layout.
     */
    private final int NODE_TYPE_SCOPE = 0;
    private final int NODE_TYPE_DEPT = 1;
    private final int NODE_TYPE_USER = 2;

    /**
     * Set by the host; "1" picks loadSelect, anything else loadShow, and null makes the switch
     * throw.
     */
    private String isSelect = "0";

    public OrganizationAdapter() {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<OrganizationEntity>() {
            @Override
            protected int getItemType(OrganizationEntity data) {
                // The catch covers a null nodeType, since switching on a null String throws
                // NullPointerException; that case and any unknown type fall through to
                // NODE_TYPE_SCOPE. For example "2" gives NODE_TYPE_USER, while "7" or null gives
                // NODE_TYPE_SCOPE.
                try {
                    switch (data.getNodeType()) {
                        case "0":
                            return NODE_TYPE_SCOPE;
                        case "1":
                            return NODE_TYPE_DEPT;
                        case "2":
                            return NODE_TYPE_USER;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return NODE_TYPE_SCOPE;
            }
        });
        // Registration follows setMultiTypeDelegate so getMultiTypeDelegate returns the delegate
        // just installed.
        getMultiTypeDelegate().registerItemType(NODE_TYPE_SCOPE, R.layout.item_organization_dept).registerItemType(NODE_TYPE_DEPT, R.layout.item_organization_dept).registerItemType(NODE_TYPE_USER, R.layout.item_organization_user);
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    protected void convert(BaseViewHolder holder, OrganizationEntity item) {
        if (item == null) {
            return;
        }

        switch (isSelect) {
            case "1":
                loadSelect(holder, item);
                break;
            case "0":
            default:
                loadShow(holder, item);
                break;
        }
    }

    private void loadSelect(BaseViewHolder holder, final OrganizationEntity item) {
        TextView nameTv = holder.getView(R.id.tv_item_organization_user_name);

        nameTv.setText(item.getNodeName());

        // Non-user nodes only hide the department icon; user rows instead bind a read-only
        // checkbox and an avatar.
        if (!"2".equals(item.getNodeType())) {
            holder.getView(R.id.iv_item_organization_user_dept_icon).setVisibility(View.GONE);
        } else {
            CheckBox cb_item_organization_user_sel = holder.getView(R.id.cb_item_organization_user_sel);
            cb_item_organization_user_sel.setClickable(false);
            cb_item_organization_user_sel.setVisibility(View.VISIBLE);
            boolean contain = SelectDataUtil.isContain(item);
            cb_item_organization_user_sel.setChecked(contain);
            HeaderImageSingleView avatarIv = holder.getView(R.id.hiv_item_organization);
            HeaderImageUtil.setSingleHeaderImage(avatarIv, 12, item);
        }
    }

    private void loadShow(BaseViewHolder holder, OrganizationEntity item) {
        TextView nameTv = holder.getView(R.id.tv_item_organization_user_name);

        nameTv.setText(item.getNodeName());

        if ("2".equals(item.getNodeType())) {
            HeaderImageSingleView avatarIv = holder.getView(R.id.hiv_item_organization);
            HeaderImageUtil.setSingleHeaderImage(avatarIv, 12, item);
        }
    }
}
