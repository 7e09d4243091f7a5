/*
 * Builds the rows of the picker's top page: company header, departments, other companies, friends,
 * starred contacts with check boxes, headers and dividers. Each view type is the row's layout
 * resource id. Click listeners are stored through the setters and handed to view holders as they
 * are created, so they must be set before the list first lays out rows. Starred staff rows read
 * their check state from PickManager on every bind. expandCompany inserts or removes the
 * department rows right after item 0 to open or fold the company.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.Divider6dpItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.HeaderItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.ui.contactx.portal.BaseContactAdapter;
import cn.rongcloud.rce.ui.contactx.portal.ContactDepartItemInfo;
import cn.rongcloud.rce.ui.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.MyFriendItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.OtherCompanyItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.StarContactCategoryItemViewHolder;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.PickManager;

import java.util.Iterator;

public class ContactMultiPickAdapter extends BaseContactAdapter {
    /**
     * Handed to each checkable starred-contact row at creation; a row built while this is still
     * null ignores clicks.
     */
    private OnCheckStaffItemListener checkStaffListener;
    /**
     * company 是否展开， 默认展开
     */
    private boolean organizationExpanded = true;

    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;
    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;

    public ContactMultiPickAdapter(Fragment fragment) {
        super(fragment, true, false);
    }


    public void setCheckStaffListener(OnCheckStaffItemListener checkStaffListener) {
        this.checkStaffListener = checkStaffListener;
    }


    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    public void setOnOtherCompanyItemClickListener(OnOtherCompanyItemClickListener onOtherCompanyItemClickListener) {
        this.onOtherCompanyItemClickListener = onOtherCompanyItemClickListener;
    }

    public void setOnMyFriendItemClickListener(OnMyFriendItemClickListener onMyFriendItemClickListener) {
        this.onMyFriendItemClickListener = onMyFriendItemClickListener;
    }

    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Each branch inflates exactly the layout id it matched, and an id with no branch throws.
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            view = inflater.inflate(R.layout.rce_contactx_contact_company_category_item, parent, false);
            // 始终默认显示展开图标
            viewHolder = new CompanyCategoryItemViewHolder(view, true, enablePick);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            view = inflater.inflate(R.layout.rce_contactx_contact_depart_item, parent, false);
            // Listeners are read only here, so a later setter call does not reach holders already
            // built.
            viewHolder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) viewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_other_company) {
            view = inflater.inflate(R.layout.rce_contactx_contact_other_company, parent, false);
            viewHolder = new OtherCompanyItemViewHolder(view);
            ((OtherCompanyItemViewHolder) viewHolder).setOnOtherCompanyItemClickListener(onOtherCompanyItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_friend) {
            view = inflater.inflate(R.layout.rce_contactx_contact_my_friend, parent, false);
            viewHolder = new MyFriendItemViewHolder(view);
            ((MyFriendItemViewHolder) viewHolder).setOnMyFriendItemClickListener(onMyFriendItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_contact_category_item)  {
            view = inflater.inflate(R.layout.rce_contactx_contact_star_contact_category_item, parent, false);
            viewHolder = new StarContactCategoryItemViewHolder(view, false);
        } else if (viewType == R.layout.rce_contactx_contact_check_star_staff_item) {
            view = inflater.inflate(R.layout.rce_contactx_contact_check_star_staff_item, parent, false);
            viewHolder = new CheckableStarContactItemViewHolder(view);
            ((CheckableStarContactItemViewHolder) viewHolder).setCheckStaffListener(checkStaffListener);
        } else if (viewType == R.layout.rce_item_divider_20) {
            view = inflater.inflate(R.layout.rce_item_divider_20, parent, false);
            viewHolder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.lx_rce_contactx_contact_star_contact_category_item) {
            view = inflater.inflate(R.layout.lx_rce_contactx_contact_star_contact_category_item, parent, false);
            viewHolder = new HeaderItemViewHolder(view);
        } else if (viewType == R.layout.lx_rce_item_divider_6) {
            view = inflater.inflate(R.layout.lx_rce_item_divider_6, parent, false);
            viewHolder = new Divider6dpItemViewHolder(view);
        } else {
            throw new IllegalStateException("unknown view type");
        }
        /**
         * frag 动态设置背景（水印相关）
         */
        if (isShowWaterMark && !(viewHolder instanceof DividerItemViewHolder)) {
            // When the watermark flag is on, every row type except DividerItemViewHolder gets the
            // transparent hover selector.
            viewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Branches dispatch on the holder's class. Holders without a branch fall through to the
        // generic update, which receives the raw item value.
        ItemWrapper item = items.get(position);

        if (holder instanceof CompanyCategoryItemViewHolder) {
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) item.getItemValue(), true);
        } else if (holder instanceof CheckableStarContactItemViewHolder) {
            // Check state is looked up from PickManager at bind time, so a notifyDataSetChanged
            // after a selection change is enough to redraw the boxes.
            StaffInfo staffInfo = (StaffInfo) item.getItemValue();
            ((CheckableStarContactItemViewHolder) holder).update(staffInfo,
                    PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));
        } else if (holder instanceof OrganizationItemViewHolder) {
            // The second update argument is false when the next row is also a department and true
            // for the last one in a run. For example, with departments at positions 1 to 3 and
            // another kind of row at 4, positions 1 and 2 get false and 3 gets true. The position
            // + 1 < getItemCount() test keeps the lookahead inside the list.
            if (position + 1 < getItemCount() && getItemViewType(position) == getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) holder).update(((ContactDepartItemInfo)item.getItemValue()), false, enablePick);
            } else {
                ((OrganizationItemViewHolder) holder).update(((ContactDepartItemInfo)item.getItemValue()), true, enablePick);
            }

        } else {
            // Generic path for headers, dividers and the other navigation rows.
            holder.update(item.getItemValue());
        }
    }

    /**
     * Folds or unfolds the department rows below item 0. It does nothing while picking is enabled,
     * when the state already matches, or when there are no departments; in that last case
     * organizationExpanded stays as it was.
     */
    public void expandCompany(boolean expandCompany) {
        if (enablePick) {
            return;
        }
        if (organizationExpanded != expandCompany) {
            if (!contactDepartItemInfos.isEmpty()) {
                organizationExpanded = expandCompany;
                if (expandCompany) {
                    // 将 contactDepartItemInfos 添加到 items 中去，position + 1
                    for (int i = 0; i < contactDepartItemInfos.size(); i++) {
                        // Inserting at i + 1 puts the departments in list order straight after
                        // item 0; for example, three departments land at positions 1, 2 and 3.
                        items.add(i + 1, contactDepartItemInfos.get(i));
                    }

                    // Item 0 is rebound so it can redraw for the new state, then only the inserted
                    // range is announced to RecyclerView.
                    notifyItemChanged(0);
                    notifyItemRangeInserted(1, contactDepartItemInfos.size());
                } else {
                    // 将 contactDepartItemInfos 从 items 中去掉
                    Iterator<ItemWrapper> iterator = items.iterator();
                    // Every wrapper holding a ContactDepartItemInfo is removed wherever it sits.
                    // The notification below reports positions 1 to size, which matches only while
                    // the departments sit right after item 0, as the expand branch puts them.
                    while (iterator.hasNext()) {
                        ItemWrapper itemWrapper = iterator.next();
                        if (itemWrapper.getItemValue() instanceof ContactDepartItemInfo) {
                            // iterator.remove avoids the ConcurrentModificationException that
                            // items.remove would raise inside this loop.
                            iterator.remove();
                        }
                    }

                    notifyItemChanged(0);
                    notifyItemRangeRemoved(1, contactDepartItemInfos.size());
                }
            }
        }
    }
}
