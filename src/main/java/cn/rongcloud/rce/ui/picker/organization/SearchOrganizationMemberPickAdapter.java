/*
 * Extends the organization member pick adapter for search results. Rows using the search staff
 * result layout get a SearchCheckStaffItemViewHolder wired to the inherited check listener. Every
 * other view type, and all binding and item updates, go to the parent class unchanged.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.picker.organization.viewHolder.SearchCheckStaffItemViewHolder;

import java.util.List;

public class SearchOrganizationMemberPickAdapter extends OrganizationMemberPickAdapter {

    public SearchOrganizationMemberPickAdapter(OrganizationMemberPickFragment fragment) {
        super(fragment);
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is also the layout resource id, which is why viewType is inflated directly
        // below.
        if (viewType == R.layout.rce_searchx_fragment_base_checkable_orgainzation_staff_result_item) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            SearchCheckStaffItemViewHolder searchCheckStaffItemViewHolder = new SearchCheckStaffItemViewHolder(view);
            // Reuses the parent's onCheckStaffItemListener, so a check from a search row goes to
            // the same handler as other staff rows.
            searchCheckStaffItemViewHolder.setOnCheckStaffItemListener(onCheckStaffItemListener);
            return searchCheckStaffItemViewHolder;
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void updateAdapterItems(List<BaseOrgMemberInfo> baseOrgInfos) {
        super.updateAdapterItems(baseOrgInfos);

    }
}
