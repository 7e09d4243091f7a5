/*
 * Recycler adapter for the organization picker. It turns one organization's child list into rows:
 * staff first, then a labelled department group, then a labelled sub-company group. It binds each
 * checkable row with its current check state. Staff states come straight from the PickManager
 * singleton. Department and company rows first fetch full organization info through
 * OrganizationTask and ask the owning fragment for their state. Check and click listeners are
 * copied into each view holder when it is created, so they must be set on the adapter before any
 * rows are built.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.CategoryLabelItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.ui.contactx.organization.BaseOrganizationMemberAdapter;
import cn.rongcloud.rce.ui.picker.OnCheckDepartItemListener;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.organization.viewHolder.CheckableDepartmentItemViewHolder;
import cn.rongcloud.rce.ui.picker.organization.viewHolder.CheckableStaffItemViewHolder;
import cn.rongcloud.rce.ui.picker.organization.viewHolder.CheckableSubCompanyItemViewHolder;
import cn.rongcloud.rce.ui.picker.viewHolder.CheckableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrganizationMemberPickAdapter extends BaseOrganizationMemberAdapter {

    /**
     * Copied into each staff view holder at creation; calling the setter later does not reach
     * holders that already exist.
     */
    protected OnCheckStaffItemListener onCheckStaffItemListener;

    public void setOnCheckStaffItemListener(OnCheckStaffItemListener onCheckStaffItemListener) {
        this.onCheckStaffItemListener = onCheckStaffItemListener;
    }

    private OnCheckDepartItemListener onCheckDepartItemListener;

    public void setOnCheckDepartItemListener(OnCheckDepartItemListener onCheckDepartItemListener) {
        this.onCheckDepartItemListener = onCheckDepartItemListener;
    }

    private OnCheckSubCompanyItemListener onCheckSubCompanyItemListener;

    public void setOnCheckSubCompanyItemListener(OnCheckSubCompanyItemListener onCheckSubCompanyItemListener) {
        this.onCheckSubCompanyItemListener = onCheckSubCompanyItemListener;
    }

    /**
     * Owning fragment, used for the group label strings, the hover drawable and organization check
     * states.
     */
    private OrganizationMemberPickFragment fragment;

    private boolean isShowWaterMark;

    public OrganizationMemberPickAdapter(OrganizationMemberPickFragment fragment) {
        this.fragment = fragment;
        // Read once when the adapter is built; every row created afterwards uses this value.
        isShowWaterMark= FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }


    @Override
    public BaseItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id, so it is inflated directly and then
        // matched against the known layouts to pick the holder class.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseItemViewHolder viewHolder = null;

        if (viewType == R.layout.rce_item_divider_20) {
            viewHolder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_check_staff_item) {
            viewHolder = new CheckableStaffItemViewHolder(view);
            ((CheckableStaffItemViewHolder) viewHolder).setOnCheckStaffItemListener(onCheckStaffItemListener);
        } else if (viewType == R.layout.rce_item_contact_category) {
            viewHolder = new CategoryLabelItemViewHolder(view);
        } else if (viewType == R.layout.rce_contactx_check_organization_department_item) {
            viewHolder = new CheckableDepartmentItemViewHolder(view);
            ((CheckableDepartmentItemViewHolder) viewHolder).setOnCheckDepartItemListener(onCheckDepartItemListener);
            ((CheckableDepartmentItemViewHolder) viewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_check_sub_company_item) {
            viewHolder = new CheckableSubCompanyItemViewHolder(view);
            ((CheckableSubCompanyItemViewHolder) viewHolder).setOnSubCompanyItemClickListener(onSubCompanyItemClickListener);
            ((CheckableSubCompanyItemViewHolder) viewHolder).setOnCheckOrganizationMemberListener(onCheckSubCompanyItemListener);
        }

        //添加点击效果
        if (isShowWaterMark
                && !(viewHolder instanceof DividerItemViewHolder)) {
            // The transparent hover selector is applied only when the watermark feature is on;
            // otherwise each row keeps its layout's own background.
            viewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BaseItemViewHolder holder, int i) {
        if (holder instanceof CheckableItemViewHolder) {
            // The cast relies on updateAdapterItems wrapping only member infos in checkable
            // layouts.
            BaseOrgMemberInfo baseOrgMemberInfo = (BaseOrgMemberInfo) items.get(i).getItemValue();
            switch (baseOrgMemberInfo.getType()) {
                case STAFF:
                    // Staff state is looked up by id in PickManager and applied synchronously.
                    CheckStatus checkStatus = PickManager.getInstance().getStaffCheckStatus(baseOrgMemberInfo.getId());
                    ((CheckableItemViewHolder) holder).update(baseOrgMemberInfo, checkStatus);
                    break;
                case DEPARTMENT:
                case NORMAL_COMPANY:
                case INDEPENDENT_COMPANY:
                    // Organization rows are bound asynchronously. The holder is updated only when
                    // the full info arrives on the UI thread, and its state is computed by the
                    // fragment from that full info rather than from the list item.
                    OrganizationTask.getInstance().getOrganizationInfo(baseOrgMemberInfo.getId(), new SimpleResultCallback<OrganizationMemberInfo>() {
                        @Override
                        public void onSuccessOnUiThread(OrganizationMemberInfo organizationMemberInfo) {
                            CheckStatus checkStatus = fragment.getOrganizationMemberCheckStatus(organizationMemberInfo);
                            ((CheckableItemViewHolder) holder).update(organizationMemberInfo, checkStatus);
                        }
                    });
                    break;
            }
        } else {
            // Dividers and category labels just receive their wrapped value, such as the label
            // string.
            holder.update(items.get(i).getItemValue());
        }
    }

    @Override
    protected void updateAdapterItems(List<BaseOrgMemberInfo> organizationMemberInfos) {
        // A null list returns early and keeps the previous items; an empty list clears them.
        if (organizationMemberInfos == null) {
            return;
        }
        List<BaseOrgMemberInfo> staffList = new ArrayList<>();
        List<BaseOrgMemberInfo> departmentList = new ArrayList<>();
        List<BaseOrgMemberInfo> companyList = new ArrayList<>();
        items.clear();

        for (BaseOrgMemberInfo info : organizationMemberInfos) {

            //过滤没有员工的组织
            if (PickManager.getInstance().getZeroMemberInOrg().contains(info.getId())) {
                // Organizations that PickManager records as having no members are skipped before
                // they are sorted by type.
                continue;
            }

            // Only DEPARTMENT, STAFF and NORMAL_COMPANY entries are kept; every other type falls
            // to default and gets no row.
            switch (info.getType()) {
                case DEPARTMENT:
                    departmentList.add(info);
                    break;
                case STAFF:
                    staffList.add(info);
                    break;
                case NORMAL_COMPANY:
                    companyList.add(info);
                    break;
                default:
                    break;
            }
        }

        //我们构造的List，后面的跟在前面的后面
        if (staffList.size() > 0) {
            // Staff rows come first with no header. For example, 2 staff, 1 department and 1
            // company give staff, staff, department label, department, company label, company: six
            // items.
            for (BaseOrgMemberInfo staffMemberInfo : staffList) {
                items.add(getStaffItemWrapper(R.layout.rce_contactx_check_staff_item, staffMemberInfo));
            }
        }
        if (departmentList.size() > 0) {
            // A category label is added only when its group has at least one entry, so empty
            // groups show no header.
            ItemWrapper categoryItemWrapper = new ItemWrapper(R.layout.rce_item_contact_category, fragment.getString(R.string.rce_group_type));
            items.add(categoryItemWrapper);
            for (BaseOrgMemberInfo departmentMemberInfo : departmentList) {
                items.add(getDepartmentItemWrapper(R.layout.rce_contactx_check_organization_department_item, departmentMemberInfo));
            }
        }
        if (companyList.size() > 0) {
            ItemWrapper categoryItemWrapper = new ItemWrapper(R.layout.rce_item_contact_category, fragment.getString(R.string.rce_sub_company));
            items.add(categoryItemWrapper);
            for (BaseOrgMemberInfo companyMemberInfo : companyList) {
                items.add(getCompanyItemWrapper(R.layout.rce_contactx_check_sub_company_item, companyMemberInfo));
            }
        }

    }

    /**
     * Overridable hook for wrapping staff rows; the default just pairs the layout id with the
     * info.
     */
    protected ItemWrapper getStaffItemWrapper(int layoutId, BaseOrgMemberInfo baseOrgMemberInfo) {
        return new ItemWrapper(layoutId, baseOrgMemberInfo);
    }

    /**
     * Same hook for department rows.
     */
    protected ItemWrapper getDepartmentItemWrapper(int layoutId, BaseOrgMemberInfo baseOrgMemberInfo) {
        return new ItemWrapper(layoutId, baseOrgMemberInfo);
    }

    /**
     * Same hook for sub-company rows.
     */
    protected ItemWrapper getCompanyItemWrapper(int layoutId, BaseOrgMemberInfo baseOrgMemberInfo) {
        return new ItemWrapper(layoutId, baseOrgMemberInfo);
    }

}
