/*
 * Base adapter for the contacts home list, holding a flat list of ItemWrapper rows. Each row is
 * created with a layout resource and reports its view type from the wrapper. setData rebuilds the
 * list in a fixed order: rows from init(), the main-company header, an organization-root entry,
 * one department entry per membership, a divider when picking, an other-companies row, and then
 * the rows from setOtherData. Those are an optional my-groups row plus divider, a
 * frequent-contacts header and one row per starred staff member. Department and star rows are also
 * kept in two side lists that hold the same wrapper objects. Subclasses create and bind the view
 * holders.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    protected Fragment fragment;
    protected boolean enablePick;
    /**
     * Rows in display order; getItemCount and getItemViewType read it directly by position.
     */
    protected List<ItemWrapper> items = new ArrayList<>();
    /**
     * Subset of items holding the organization-root and membership department wrappers, in the
     * same order.
     */
    protected List<ItemWrapper> contactDepartItemInfos = new ArrayList<>();
    /**
     * Subset of items holding the starred-staff wrappers added by setOtherData.
     */
    protected List<ItemWrapper> starContacts = new ArrayList<>();
    /**
     * Set by setData only when picking is enabled, pointing at the divider that follows the
     * department entries.
     */
    protected ItemWrapper<ContactDepartItemDividerInfo> departmentDivider = null;///// 这个代表分割线
    /**
     * Fixed at construction; when true, setOtherData adds a my-groups row and a divider before the
     * frequent-contacts header.
     */
    private boolean showMyGroupItem;
    protected boolean isShowWaterMark;///是否显示水印

    public BaseContactAdapter(Fragment fragment, boolean enablePick, boolean showMyGroupItem) {
        this.fragment = fragment;
        this.enablePick = enablePick;
        this.showMyGroupItem = showMyGroupItem;
        // Read once here, so a later change to the feature flag does not affect an existing
        // adapter.
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);///是否显示水印
    }

    /**
     * Appends without notifying, so the caller must trigger the refresh.
     */
    public void addItem(ItemWrapper item) {
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Clears all three lists and reseeds items from init() without notifying; setData and
     * setOtherData call notifyDataSetChanged after appending.
     */
    public void reset() {
        items.clear();
        contactDepartItemInfos.clear();
        starContacts.clear();

        List<ItemWrapper> initItems = init();
        if (initItems != null) {
            items.addAll(initItems);
        }
    }

    /**
     * Expects a non-null company and member list, with every member path non-empty, since the last
     * path element is read with pathSize - 1. starStaffs is passed on to setOtherData and may be
     * modified there.
     */
    public void setData(CompanyInfo mainCompanyInfo, List<OrganizationMemberInfo> organizationMemberInfos, List<StaffInfo> starStaffs, int otherCompanyCount) {
        reset();

        ItemWrapper<CompanyInfo> companyItem = new ItemWrapper<CompanyInfo>(R.layout.rce_contactx_contact_company_category_item, mainCompanyInfo);
        items.add(companyItem);

        // The organization-root entry is keyed by the main company's id and always comes before
        // the membership entries.
        ContactDepartItemInfo itemInfo = new ContactDepartItemInfo(mainCompanyInfo.getId(), "组织架构");
        itemInfo.setShowImgId(R.mipmap.lx_organizatin_root);
        ItemWrapper<ContactDepartItemInfo> contactDepartItemInfoItemWrapper = new ItemWrapper<ContactDepartItemInfo>(R.layout.rce_contactx_contact_depart_item, itemInfo);
        items.add(contactDepartItemInfoItemWrapper);
        contactDepartItemInfos.add(contactDepartItemInfoItemWrapper);

        for (OrganizationMemberInfo memberInfo : organizationMemberInfos) {
            List<OrganizationPathInfo> pathInfos = memberInfo.getPath();

            int pathSize = pathInfos.size();
            // The last path element is the department the user belongs to; its id keys the entry.
            OrganizationPathInfo lastPathInfo = pathInfos.get(pathSize - 1);

            ContactDepartItemInfo contactDepartItemInfo;
            // With exactly one membership, the entry gets the generic my-department label instead
            // of the department's own name.
            if (organizationMemberInfos.size() == 1) {///我只属于一个组织架构
                contactDepartItemInfo = new ContactDepartItemInfo(lastPathInfo.getId(), fragment.getString(R.string.rce_contact_my_department));
                contactDepartItemInfo.setShowImgId(R.mipmap.lx_organization_dept);
            } else if (mainCompanyInfo.getCompanyType() != CompanyType.INDEPENDENT) {
                String departmentName;
                // In a non-independent company, a path longer than two whose second element is a
                // normal company is labelled with that company's name first. For example, a path
                // of root, Sub A, Dept X gives "Sub A - Dept X", while a two-element path keeps
                // only the last name.
                if (pathSize > 2 && pathInfos.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                    StringBuilder companyDepartNameBuilder = new StringBuilder();
                    companyDepartNameBuilder.append(pathInfos.get(1).getName()).append(" - ").append(lastPathInfo.getName());
                    departmentName = companyDepartNameBuilder.toString();
                } else {
                    departmentName = lastPathInfo.getName();
                }

                contactDepartItemInfo = new ContactDepartItemInfo(lastPathInfo.getId(), departmentName);
                contactDepartItemInfo.setShowImgId(R.mipmap.lx_organization_dept);
            } else {
                contactDepartItemInfo = new ContactDepartItemInfo(lastPathInfo.getId(), lastPathInfo.getName());
                contactDepartItemInfo.setShowImgId(R.mipmap.lx_organization_dept);
            }
            ItemWrapper<ContactDepartItemInfo> contactDepartItemInfoWrapper = new ItemWrapper<ContactDepartItemInfo>(R.layout.rce_contactx_contact_depart_item, contactDepartItemInfo);
            items.add(contactDepartItemInfoWrapper);
            contactDepartItemInfos.add(contactDepartItemInfoWrapper);
        }

        if (enablePick) {
            ItemWrapper departDividerItem = new ItemWrapper<String>(R.layout.rce_item_divider_20, null);
            items.add(departDividerItem);
            departmentDivider = departDividerItem;
        }

        if (otherCompanyCount > 0) {
            // The count is the format argument of other_companies; for zero no row is added.
            ItemWrapper<String> otherCompanyItem = new ItemWrapper<String>(R.layout.rce_contactx_contact_other_company, fragment.getString(R.string.other_companies, otherCompanyCount));
            items.add(otherCompanyItem);
        }

        setOtherData(starStaffs);

        notifyDataSetChanged();
    }

    /**
     * Appends to items without resetting, so callers that use it alone, as the visitor path does,
     * must call reset() first. When picking is disabled, a file-transfer robot entry keyed by the
     * configured robot id is inserted at index 0 of the caller's list, so that list must allow
     * insertion.
     */
    public void setOtherData(List<StaffInfo> starStaffs) {
        if (!enablePick) {// 如果不允许pick，则添加小助手
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setName("文件小助手");
            staffInfo.setId(FeatureConfigManager.getInstance().getFileTransferRobotId());

            starStaffs.add(0, staffInfo);
        }

        if (showMyGroupItem) {
            ItemWrapper<String> myGroupItem = new ItemWrapper<String>(R.layout.rce_contactx_contact_my_group, null);
            items.add(myGroupItem);

            ItemWrapper<String> departDividerItem = new ItemWrapper<String>(R.layout.rce_item_divider_20, null);
            items.add(departDividerItem);
        }

        //常用联系人布局
        ItemWrapper<String> starContactCategeryItem = new ItemWrapper<String>(R.layout.lx_rce_contactx_contact_star_contact_category_item, "常用联系人");
        items.add(starContactCategeryItem);


        if (starStaffs != null) {
            for (StaffInfo staffInfo : starStaffs) {
                ItemWrapper<StaffInfo> starStaffWrapper;
                //联系人布局
                if (enablePick) {
                    starStaffWrapper = new ItemWrapper<StaffInfo>(R.layout.rce_contactx_contact_check_star_staff_item, staffInfo);
                } else {
                    starStaffWrapper = new ItemWrapper<StaffInfo>(R.layout.rce_contactx_contact_star_staff_item, staffInfo);
                }

                items.add(starStaffWrapper);
                starContacts.add(starStaffWrapper);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Hook for leading rows placed before everything else on each reset(); the default null adds
     * none.
     */
    protected List<ItemWrapper> init() {
        return null;
    }

    @Override
    public abstract void onBindViewHolder(BaseItemViewHolder holder, int position);

    @Override
    public abstract BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
