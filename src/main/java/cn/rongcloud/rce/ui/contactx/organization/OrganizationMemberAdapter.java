/*
 * Turns a flat list of organization members into RecyclerView rows for staff, departments and
 * sub-companies, and creates and binds a holder for each row. updateAdapterItems groups the input
 * by type and rebuilds the shared items list in a fixed order, putting a category label ahead of
 * the department and sub-company groups. onCreateViewHolder uses each row's view type, which is a
 * layout resource id, to pick the holder class. Click listeners are handed to holders when they
 * are created, so they must be set before rows appear. updateStaffAlias and updateStaffPortrait
 * find a staff row by id and ask for it to be redrawn.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.CategoryLabelItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.ui.contactx.organization.viewHolder.DepartmentItemViewHolder;
import cn.rongcloud.rce.ui.contactx.organization.viewHolder.StaffItemViewHolder;
import cn.rongcloud.rce.ui.contactx.organization.viewHolder.SubCompanyItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrganizationMemberAdapter extends BaseOrganizationMemberAdapter {

    private Context mContext;

    private OnStaffItemClickListener onStaffItemClickListener;

    /**
     * Read once in the constructor from the feature config, so later changes to the flag do not
     * reach this adapter.
     */
    private boolean isShowWaterMark;

    public OrganizationMemberAdapter(Context context) {
        this.mContext = context;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(
                FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder holder = null;
        // The view type doubles as the layout id, so it is inflated directly before the matching
        // holder is chosen.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.rce_item_divider_20) {
            holder = new DividerItemViewHolder(itemView);
        } else if (viewType == R.layout.rce_contactx_staff_item) {
            // The listener is copied into the holder when the holder is built, so replacing it on
            // the adapter later leaves existing holders with the old one.
            holder = new StaffItemViewHolder(itemView);
            ((StaffItemViewHolder) holder).setOnStaffItemClickListener(onStaffItemClickListener);
        } else if (viewType == R.layout.rce_item_contact_category) {
            holder = new CategoryLabelItemViewHolder(itemView);
        } else if (viewType == R.layout.rce_contactx_organization_department_item) {
            holder = new DepartmentItemViewHolder(itemView);
            ((DepartmentItemViewHolder) holder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_sub_company_item) {
            holder = new SubCompanyItemViewHolder(itemView);
            ((SubCompanyItemViewHolder) holder).setOnSubCompanyItemClickListener(onSubCompanyItemClickListener);
        }
        // With the watermark feature on, every row except dividers gets the transparent hover
        // selector as its background.
        if (isShowWaterMark && !(holder instanceof DividerItemViewHolder)) {
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Each wrapper carries the value for its row: a member object for staff, department and
        // sub-company rows, or the label text for category rows.
        holder.update(items.get(position).getItemValue());
    }

    @Override
    protected void updateAdapterItems(List<BaseOrgMemberInfo> list) {
        // A null list returns before clear, so the current rows stay as they are.
        if (list == null) return;
        List<BaseOrgMemberInfo> staffInfoList = new ArrayList();
        List<BaseOrgMemberInfo> departmentList = new ArrayList();
        List<BaseOrgMemberInfo> subCompanyList = new ArrayList<>();

        items.clear();
        for (BaseOrgMemberInfo memberInfo : list) {
            // Members of any other type are dropped, and within each group the input order is
            // kept.
            switch (memberInfo.getType()) {
                case NORMAL_COMPANY:
                    subCompanyList.add(memberInfo);
                    break;
                case DEPARTMENT:
                    departmentList.add(memberInfo);
                    break;
                case STAFF:
                    staffInfoList.add(memberInfo);
                    break;
                default:
                    break;
            }
        }
        // Staff rows come first with no label, then the department group, then the sub-company
        // group, and each of those two gets a label only when it is non-empty. For example, input
        // [department A, staff X, company B, staff Y] yields X, Y, label, A, label, B.
        if (staffInfoList.size() > 0) {
            for (BaseOrgMemberInfo memberInfo : staffInfoList) {
                ItemWrapper<BaseOrgMemberInfo> baseOrgStaffItem = new ItemWrapper(R.layout.rce_contactx_staff_item, memberInfo);
                items.add(baseOrgStaffItem);
            }
        }
        if (departmentList.size() > 0) {

            ItemWrapper<String> categoryLable = new ItemWrapper(R.layout.rce_item_contact_category, mContext.getResources().getString(R.string.rce_group_type));
            items.add(categoryLable);
            for (BaseOrgMemberInfo memberInfo : departmentList) {
                ItemWrapper<BaseOrgMemberInfo> departmentItem = new ItemWrapper(R.layout.rce_contactx_organization_department_item, memberInfo);
                items.add(departmentItem);
            }
        }
        if (subCompanyList.size() > 0) {
            ItemWrapper<String> categoryLable = new ItemWrapper(R.layout.rce_item_contact_category, mContext.getResources().getString(R.string.rce_sub_company));
            items.add(categoryLable);
            for (BaseOrgMemberInfo memberInfo : subCompanyList) {
                ItemWrapper<BaseOrgMemberInfo> subComItem = new ItemWrapper(R.layout.rce_contactx_sub_company_item, memberInfo);
                items.add(subComItem);
            }
        }
    }

    public void updateStaffAlias(String userId, String alias) {
        updateStaffDisplayInfo(userId, alias, null);
    }

    public void updateStaffPortrait(String userId, String portraitUrl) {
        updateStaffDisplayInfo(userId, null, portraitUrl);
    }

    /**
     * Walks the rows, skips every row that is not a staff row, and calls notifyItemChanged for the
     * first staff row whose member id equals userId, so only that position is rebound. If no row
     * matches, nothing is notified.
     */
    private void updateStaffDisplayInfo(String userId, String alias, String portraitUrl) {
        if (items == null || items.size() < 1) {
            return;
        }
        for (int position = 0; position < items.size(); position++) {
            ItemWrapper itemWrapper = items.get(position);
            if (itemWrapper.getViewType() != R.layout.rce_contactx_staff_item) {
                continue;
            }
            BaseOrgMemberInfo memberInfo = (BaseOrgMemberInfo) itemWrapper.getItemValue();
            // userId may be null here without throwing, because equals then simply returns false.
            if (memberInfo.getId().equals(userId)) {
                notifyItemChanged(position);
                break;
            }
        }
    }
}
