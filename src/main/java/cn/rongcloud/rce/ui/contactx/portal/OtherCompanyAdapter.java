/*
 * Builds a flat RecyclerView list of companies from a list of CompanyInfo. Each company gets a
 * category row, a whole-company organization row, rows for the user's departments in it, and a
 * divider. setData fills items, records each company's child rows in companyDepartMap and marks
 * the company expanded. expandCompany then inserts or removes exactly those rows after the
 * company's row. Each ItemWrapper's layout id serves as its view type, and onCreateViewHolder maps
 * the three ids to holders and wires the click listeners.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.OrganizationItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherCompanyAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /**
     * Flat display list; each entry's view type is the layout resource id it was wrapped with.
     */
    protected List<ItemWrapper>                         items;
    private OnOrganizationItemClickListener             onOrganizationItemClickListener;
    private OnCompanyCategoryItemClickListener          onCompanyCategoryItemClickListener;
    /**
     * For each company id, the rows between its category row and its divider, in display order;
     * expandCompany assumes these rows are contiguous.
     */
    private Map<String, List<ItemWrapper>>              companyDepartMap;
    private Map<String, Boolean>                        companyExpandStatusMap;                //公司展开收缩状态的map，key为公司id，value为是否展开
    protected Fragment                                  fragment;
    /**
     * When true, expandCompany does nothing, and the flag is passed to category and department
     * holders.
     */
    protected  boolean                                  enablePick;
    protected boolean                                   isShowWaterMark;

    public OtherCompanyAdapter(Fragment fragment,boolean enablePick) {
        items = new ArrayList<>();
        companyDepartMap = new HashMap<>();
        companyExpandStatusMap = new HashMap<>();
        this.fragment = fragment;
        this.enablePick=enablePick;

        // Read once at construction; later changes to the feature flag don't affect this adapter.
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 影藏或显示公司的组织列表
     *
     * @param companyId 公司id
     * @param isExpand  是否展开
     */
    public void expandCompany(String companyId, boolean isExpand) {
        // In pick mode, expand and collapse are ignored, so the list stays as setData built it.
        if(enablePick){
            return;
        }
        int categoryPosition = -1;
        List<ItemWrapper> itemWrappers;
        if (isExpand) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemValue() instanceof CompanyInfo) {
                    CompanyInfo info = (CompanyInfo) items.get(i).getItemValue();
                    if (companyId.equals(info.getId())) {
                        categoryPosition = i;
                        break;
                    }
                }
            }
            itemWrappers = companyDepartMap.get(companyId);
            // Inserting backwards at one index keeps map order: for children [X,Y,Z], inserting Z,
            // then Y, then X at the same index gives X,Y,Z after the category row.
            for (int i = itemWrappers.size() - 1; i >= 0; i--) {
                items.add(categoryPosition + 1, itemWrappers.get(i));
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemValue() instanceof CompanyInfo) {
                    CompanyInfo info = (CompanyInfo) items.get(i).getItemValue();
                    if (companyId.equals(info.getId())) {
                        categoryPosition = i;
                        break;
                    }
                }
            }
            itemWrappers = companyDepartMap.get(companyId);
            // Collapsing removes the next size rows after the category row: a category at index 3
            // with 3 children clears indices 4 to 6. This is only correct while the company is
            // expanded.
            items.subList(categoryPosition + 1, categoryPosition + 1 + itemWrappers.size()).clear();
        }

        // The status is stored before notifyItemChanged, so rebinding the category row reads the
        // new state from the map.
        companyExpandStatusMap.put(companyId, isExpand);
        notifyItemChanged(categoryPosition);
        if (isExpand) {
            // The notified range matches the exact span inserted or removed, so only those rows
            // are animated.
            notifyItemRangeInserted(categoryPosition + 1, itemWrappers.size());
        } else {
            notifyItemRangeRemoved(categoryPosition + 1, itemWrappers.size());
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseItemViewHolder baseItemViewHolder;
        // View types are the layout ids given to ItemWrapper in setData; any other id throws.
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_company_category_item, parent, false);
            baseItemViewHolder = new CompanyCategoryItemViewHolder(view,!enablePick,enablePick);
            ((CompanyCategoryItemViewHolder) baseItemViewHolder).setOnCompanyCategoryItemClickListener(onCompanyCategoryItemClickListener);
        }
        else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_depart_item, parent, false);
            baseItemViewHolder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) baseItemViewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);

        }
        else if (viewType == R.layout.rce_item_divider_20) {
            View view = inflater.inflate(R.layout.rce_item_divider_20, parent, false);
            baseItemViewHolder = new DividerItemViewHolder(view);
        }
        else {
            throw new IllegalStateException("unknown view type");
        }

        // With the watermark enabled, non-divider rows get that drawable as their background;
        // divider rows keep theirs.
        if (isShowWaterMark && !(baseItemViewHolder instanceof DividerItemViewHolder)) {
            baseItemViewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return baseItemViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        ItemWrapper wrapper = items.get(position);
        if (holder instanceof CompanyCategoryItemViewHolder) {

            // The expanded flag comes from companyExpandStatusMap, which setData and expandCompany
            // keep current.
            CompanyInfo itemValue = (CompanyInfo) wrapper.getItemValue();
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) wrapper.getItemValue(),
                    companyExpandStatusMap.get(itemValue.getId()));

        } else if (holder instanceof OrganizationItemViewHolder) {
            // The second argument is true only for the last department row before a different row
            // type or the end of the list. In [category, whole-company, dept, divider], the
            // whole-company row gets false and dept gets true.
            if (position < getItemCount() - 1 && getItemViewType(position) == getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) wrapper.getItemValue(), false,enablePick);
            }
            else {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) wrapper.getItemValue(), true,enablePick);
            }
        }
        else {
            // Divider rows are bound with their null value.
            holder.update(wrapper.getItemValue());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public void setData(List<CompanyInfo> companyList) {
        // Synchronously reads the current user's organization memberships from the local database,
        // on the calling thread.
        List<OrganizationMemberInfo> organizationList = OrganizationTask.getInstance().getAllOrganizationInfoFromDb(CacheTask.getInstance().getUserId(), false);//组织架构中的组织列表

        // Rows are appended to items without clearing it first, so they follow whatever the list
        // already holds.
        for (CompanyInfo company : companyList) {
            List<ItemWrapper> itemWrappers = new ArrayList<>();
            //公司名称
            ItemWrapper<CompanyInfo> categoryWrapper = new ItemWrapper<>(R.layout.rce_contactx_contact_company_category_item, company);
            items.add(categoryWrapper);

            //全公司组织
            ContactDepartItemInfo info = new ContactDepartItemInfo(company.getId(), fragment.getString(R.string.rce_company_organization));
            ItemWrapper<ContactDepartItemInfo> departmentWrapper = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item, info);
            itemWrappers.add(departmentWrapper);
            items.add(departmentWrapper);

            //某个公司所拥有的组织
            List<OrganizationMemberInfo> infoList = new ArrayList<>();
            for (OrganizationMemberInfo organizationInfo : organizationList) {
                // A membership belongs to a company when the root of its path has the company's
                // id.
                if (isInCompany(organizationInfo.getPath(), company)) {
                    infoList.add(organizationInfo);
                }
            }

            //将每个组织加入列表
            for (OrganizationMemberInfo organization : infoList) {
                // 取出当前员工的部门路径
                List<OrganizationPathInfo> pathInfos = organization.getPath();
                int pathSize = pathInfos.size();
                // 取路径的最后一个节点作为当前部门
                OrganizationPathInfo lastPath = pathInfos.get(pathSize - 1);
                String orgName;
                ItemWrapper<ContactDepartItemInfo> iw;

                //若某个用户只有在一个组织  则显示"我的部门"，如果有多个部门 则显示组织名称
                if (infoList.size() == 1) {
                    String id = lastPath.getId();
                    ContactDepartItemInfo item = new ContactDepartItemInfo(id, fragment.getString(R.string.rce_contact_my_department));
                    iw = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item, item);
                } else {
                    //若公司不为独立公司且路径第二级为普通公司，则显示"公司名 - 部门名"，否则显示当前部门名字
                    if (company.getCompanyType() != CompanyType.INDEPENDENT) {
                        // Path [Group, Sub(NORMAL_COMPANY), Sales] has size 3, giving "Sub -
                        // Sales"; path [Group, Sales] has size 2, giving "Sales".
                        if (pathSize > 2 && pathInfos.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                            orgName = new StringBuilder(pathInfos.get(1).getName())
                                    .append(" - ")
                                    .append(lastPath.getName())
                                    .toString();
                        } else {
                            orgName = lastPath.getName();
                        }
                    } else {
                        orgName = lastPath.getName();
                    }

                    iw = new ItemWrapper<>(R.layout.rce_contactx_contact_depart_item,
                            new ContactDepartItemInfo(lastPath.getId(), orgName));
                }

                items.add(iw);
                itemWrappers.add(iw);
            }

            companyDepartMap.put(company.getId(), itemWrappers);
            // Every company starts expanded, which matches items already holding its child rows.
            companyExpandStatusMap.put(company.getId(), true);
            //分割线
            ItemWrapper<Object> itemWrapper = new ItemWrapper<>(R.layout.rce_item_divider_20, null);
            items.add(itemWrapper);
        }

        notifyDataSetChanged();
    }

    private boolean isInCompany(List<OrganizationPathInfo> pathInfos, CompanyInfo company) {
        // A null or empty path places the membership in no company.
        if (pathInfos == null || pathInfos.size() <= 0) {
            return false;
        }

        return pathInfos.get(0).getId().equals(company.getId());
    }
}
