/*
 * Creates and binds the rows of the contacts home list, where each view type is the layout id of
 * its row. Every holder gets the matching click listener at creation, so listeners must be set
 * before the RecyclerView starts making rows. items, the row list from the base adapter, is edited
 * in place by expandCompany and expandStarContact. These methods insert or cut department rows and
 * starred contact rows and send matching change notices, with organizationExpanded and
 * starContactExpanded holding the current state. Both do nothing in pick mode. removeStarContact
 * drops a single staff row by user id.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemLongClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.Divider6dpItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.DividerItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.HeaderItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.CompanyCategoryItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.MyFriendItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.MyGroupItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.OrganizationItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.OtherCompanyItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.StarContactCategoryItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.viewHolder.StarContactItemViewHolder;

import java.util.Iterator;

public class ContactAdapter extends BaseContactAdapter {
    private OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener;
    private OnOrganizationItemClickListener onOrganizationItemClickListener;
    private OnOtherCompanyItemClickListener onOtherCompanyItemClickListener;
    private OnMyFriendItemClickListener onMyFriendItemClickListener;
    private OnMyGroupItemClickListener onMyGroupItemClickListener;
    private OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener;
    private OnStaffItemClickListener onStaffItemClickListener;
    private OnStarContactItemLongClickListener onStarContactItemLongClickListener;
    private OnStaffItemLongClickListener onStaffItemLongClickListener;

    /**
     * Both sections start expanded. The category holders read these flags at bind time, and the
     * expand methods act only when the requested state differs from the stored one.
     */
    private boolean organizationExpanded = true;
    private boolean starContactExpanded = true;

    public ContactAdapter(Fragment fragment, boolean showMyGroupItem) {
        // The second base flag is fixed to false here, while showMyGroupItem is passed on
        // unchanged.
        super(fragment, false, showMyGroupItem);
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder baseItemViewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each branch inflates the layout whose id equals viewType, so view type numbers and
        // layout ids are the same values.
        if (viewType == R.layout.rce_contactx_contact_company_category_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_company_category_item, parent, false);
            // The listener is copied into the holder once, here. A listener set on the adapter
            // later is not seen by holders that already exist.
            baseItemViewHolder = new CompanyCategoryItemViewHolder(view, true, enablePick);
            ((CompanyCategoryItemViewHolder) baseItemViewHolder).setOnCompanyCategoryItemClickListener(onCompanyCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_depart_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_depart_item, parent, false);
            baseItemViewHolder = new OrganizationItemViewHolder(view);
            ((OrganizationItemViewHolder) baseItemViewHolder).setOnOrganizationItemClickListener(onOrganizationItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_other_company) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_other_company, parent, false);
            baseItemViewHolder = new OtherCompanyItemViewHolder(view);
            ((OtherCompanyItemViewHolder) baseItemViewHolder).setOnOtherCompanyItemClickListener(onOtherCompanyItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_friend) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_my_friend, parent, false);
            baseItemViewHolder = new MyFriendItemViewHolder(view);
            ((MyFriendItemViewHolder) baseItemViewHolder).setOnMyFriendItemClickListener(onMyFriendItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_my_group) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_my_group, parent, false);
            baseItemViewHolder = new MyGroupItemViewHolder(view);
            ((MyGroupItemViewHolder) baseItemViewHolder).setOnMyGroupItemClickListener(onMyGroupItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_contact_category_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_star_contact_category_item, parent, false);
            baseItemViewHolder = new StarContactCategoryItemViewHolder(view, false);
            ((StarContactCategoryItemViewHolder) baseItemViewHolder).setOnStarContactCategoryItemClickListener(onStarContactCategoryItemClickListener);
        } else if (viewType == R.layout.rce_contactx_contact_star_staff_item) {
            View view = inflater.inflate(R.layout.rce_contactx_contact_star_staff_item, parent, false);
            // Starred staff rows take the general staff tap listener and a separate long-press
            // listener.
            baseItemViewHolder = new StarContactItemViewHolder(view);
            ((StarContactItemViewHolder) baseItemViewHolder).setClickListener(onStaffItemClickListener);
            ((StarContactItemViewHolder) baseItemViewHolder).setOnStarContactItemLongClickListener(onStarContactItemLongClickListener);
        } else if (viewType == R.layout.rce_item_divider_20) {
            View view = inflater.inflate(R.layout.rce_item_divider_20, parent, false);
            baseItemViewHolder = new DividerItemViewHolder(view);
        } else if (viewType == R.layout.lx_rce_contactx_contact_star_contact_category_item) {
            View view = inflater.inflate(R.layout.lx_rce_contactx_contact_star_contact_category_item, parent, false);
            baseItemViewHolder = new HeaderItemViewHolder(view);
        }
        else if (viewType == R.layout.lx_rce_item_divider_6) {
            View view = inflater.inflate(R.layout.lx_rce_item_divider_6, parent, false);
            baseItemViewHolder = new Divider6dpItemViewHolder(view);
        }
        else {
            // A view type with no branch fails at once instead of returning a null holder.
            throw new IllegalStateException("unknown view type");
        }

        // With the watermark on, rows get a transparent hover selector background. The check skips
        // only DividerItemViewHolder and its subclasses. The fragment must be attached here,
        // because getActivity() is dereferenced.
        if (isShowWaterMark && !(baseItemViewHolder instanceof DividerItemViewHolder)) {
            baseItemViewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return baseItemViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // The row value is cast to the type each holder expects, so a value of the wrong type for
        // its row throws ClassCastException.
        ItemWrapper itemWrapper = items.get(position);
        if (holder instanceof CompanyCategoryItemViewHolder) {
            ((CompanyCategoryItemViewHolder) holder).update((CompanyInfo) itemWrapper.getItemValue(), organizationExpanded);
        } else if (holder instanceof StarContactCategoryItemViewHolder) {
            ((StarContactCategoryItemViewHolder) holder).update((String) itemWrapper.getItemValue(), starContactExpanded);
        } else if (holder instanceof OrganizationItemViewHolder) {
            // The second argument is false while the next row is also a department row, and true
            // otherwise. For example, with departments at rows 1–3 and another type at row 4, rows
            // 1 and 2 get false and row 3 gets true.
            if (position < getItemCount() && getItemViewType(position) == getItemViewType(position + 1)) {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) itemWrapper.getItemValue(), false, enablePick);
            } else {
                ((OrganizationItemViewHolder) holder).update((ContactDepartItemInfo) itemWrapper.getItemValue(), true, enablePick);
            }
        } else if (holder instanceof StarContactItemViewHolder) {
            if (position < getItemCount() - 1 && getItemViewType(position) == getItemViewType(position + 1)) {
                ((StarContactItemViewHolder) holder).update((StaffInfo) itemWrapper.getItemValue(), false);
            } else {
                ((StarContactItemViewHolder) holder).update((StaffInfo) itemWrapper.getItemValue(), false);
            }
        }
        else if (holder instanceof HeaderItemViewHolder) {
            ((HeaderItemViewHolder) holder).update((String) itemWrapper.getItemValue());
        }
        else {
            // Rows with no special case, such as dividers, get the raw value through the base
            // update.
            holder.update(itemWrapper.getItemValue());
        }
    }

    /**
     * Does nothing in pick mode, when the state is already the requested one, or when there are no
     * department rows to show.
     */
    public void expandCompany(boolean expanded) {
        if (enablePick) {
            return;
        }
        if (this.organizationExpanded != expanded && !contactDepartItemInfos.isEmpty()) {
            this.organizationExpanded = expanded;
            if (expanded) {
                for (int i = 0; i < contactDepartItemInfos.size(); i++) {
                    // Department rows go back right after row 0 in their stored order: three
                    // departments land at rows 1, 2 and 3. Row 0 is then notified as changed so
                    // its holder rebinds with the new flag.
                    items.add(i + 1, contactDepartItemInfos.get(i));
                }
                notifyItemChanged(0);
                notifyItemRangeInserted(1, contactDepartItemInfos.size());
            } else {
                // Collapsing removes every row whose value is a ContactDepartItemInfo, wherever it
                // sits. It then reports one removed block of contactDepartItemInfos.size() rows
                // starting at 1, which matches only while those rows sat together right after row
                // 0.
                Iterator<ItemWrapper> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ItemWrapper itemWrapper = iterator.next();
                    if (itemWrapper.getItemValue() instanceof ContactDepartItemInfo) {
                        iterator.remove();
                    }
                }
                notifyItemChanged(0);
                notifyItemRangeRemoved(1, contactDepartItemInfos.size());
            }
        }
    }

    /**
     * Starred contact rows live at the end of items. Like expandCompany, this is ignored in pick
     * mode, when the state is unchanged, or when there are no starred contacts.
     */
    public void expandStarContact(boolean expanded) {
        if (enablePick) {
            return;
        }
        if (this.starContactExpanded != expanded && !starContacts.isEmpty()) {
            this.starContactExpanded = expanded;
            if (expanded) {
                // The rows are appended at the end. With 10 rows and 4 starred contacts, they take
                // rows 10–13, and row 9 is notified as changed so it rebinds with the new flag.
                int startIndex = items.size();
                items.addAll(starContacts);
                notifyItemChanged(startIndex - 1);
                notifyItemRangeInserted(startIndex, starContacts.size());
            } else {
                // Cuts the last starContacts.size() rows. With 14 rows and 4 contacts, rows 10–13
                // go, row 9 rebinds and removal is reported from row 10. This holds only while the
                // starred rows form the tail of items.
                items.subList(items.size() - starContacts.size(), items.size()).clear();
                notifyItemChanged(items.size() - 1);
                notifyItemRangeRemoved(items.size(), starContacts.size());
            }
        }
    }

    /**
     * Removes only the first StaffInfo row with this user id, from the rows and from the starred
     * contacts. index counts the rows passed before the match; with no match nothing is reported.
     */
    public void removeStarContact(String starContactId) {
        Iterator<ItemWrapper> iterator = items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            ItemWrapper orgItem = iterator.next();
            // Any StaffInfo row can match, not only rows in the starred section. A row whose user
            // id is null throws here.
            if (orgItem.getItemValue() instanceof StaffInfo && ((StaffInfo) orgItem.getItemValue()).getUserId().equals(starContactId)) {
                iterator.remove();
                // The same wrapper is also dropped from starContacts, so a later expandStarContact
                // does not add it back.
                starContacts.remove(orgItem);
                notifyItemRemoved(index);
                break;
            }
            index++;
        }
    }

    /**
     * Like every setter below, this affects only holders created after the call, since
     * onCreateViewHolder hands each listener over once.
     */
    public void setOnCompanyCategoryItemClickListener(OnCompanyCategoryItemClickListener onCompanyCategoryItemClickListener) {
        this.onCompanyCategoryItemClickListener = onCompanyCategoryItemClickListener;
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

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener onMyGroupItemClickListener) {
        this.onMyGroupItemClickListener = onMyGroupItemClickListener;
    }

    public void setOnStarContactCategoryItemClickListener(OnStarContactCategoryItemClickListener onStarContactCategoryItemClickListener) {
        this.onStarContactCategoryItemClickListener = onStarContactCategoryItemClickListener;
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    public void setOnStarContactItemLongClickListener(OnStarContactItemLongClickListener onStarContactItemLongClickListener) {
        this.onStarContactItemLongClickListener = onStarContactItemLongClickListener;
    }

    public void setOnStaffItemLongClickListener(OnStaffItemLongClickListener onStaffItemLongClickListener) {
        this.onStaffItemLongClickListener = onStaffItemLongClickListener;
    }
}
