/*
 * Backs a RecyclerView with a flat list of ItemWrapper rows built from organization member data.
 * Callers pass BaseOrgMemberInfo entries to setOrganizationMemberInfos, which hands them to the
 * subclass's updateAdapterItems to fill items. The view type of each row is read from its wrapper,
 * and the subclass creates and binds holders for those types. The two listener fields are only
 * stored here, for subclass rows to call on clicks.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.ItemWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构相关的adapter的基类
 * 1. 列表中每个成员都是一个BaseOrgMemberInfo
 * 2. 列表中有对应的按钮等可以点击
 */
public abstract class BaseOrganizationMemberAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    protected OnOrganizationItemClickListener onOrganizationItemClickListener;
    protected OnSubCompanyItemClickListener onSubCompanyItemClickListener;

    /**
     * Row model read by the count and view-type methods; subclasses rebuild it in
     * updateAdapterItems, and notifyDataSetChanged must be called afterwards, as the fragment
     * does.
     */
    protected List<ItemWrapper> items = new ArrayList<>();

    /**
     * 设置选择子公司某项的监听器
     */
    public void setOnSubCompanyItemClickListener(OnSubCompanyItemClickListener onSubCompanyItemClickListener) {
        this.onSubCompanyItemClickListener = onSubCompanyItemClickListener;
    }

    /**
     * 设置选择部门中某项的监听器
     */
    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    /**
     * 提供组织架构内员工和部门的信息
     * @param infos 要展示在Adapter中的员工和部门信息
     */
    public void setOrganizationMemberInfos(List<BaseOrgMemberInfo> infos) {
        updateAdapterItems(infos);
    }

    @Override
    public int getItemViewType(int position) {
        // Whatever view type the wrapper holds is what onCreateViewHolder receives, so subclasses
        // must handle every type they put into items.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public abstract void onBindViewHolder(BaseItemViewHolder holder, int pos);

    @Override
    public abstract BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * 根据传入的成员信息更新列表中显示的内容
     */
    protected abstract void updateAdapterItems(List<BaseOrgMemberInfo> infos);

}
