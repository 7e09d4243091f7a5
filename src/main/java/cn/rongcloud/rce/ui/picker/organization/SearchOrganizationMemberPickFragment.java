/*
 * A pick fragment for one department that uses SearchOrganizationMemberPickAdapter for its list.
 * newFragment stores the department id and the back-press flag in its arguments. initCompanyIds is
 * ignored here, and the title comes from the parent class.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.os.Bundle;

import cn.rongcloud.rce.ui.contactx.organization.BaseOrganizationMemberAdapter;

public class SearchOrganizationMemberPickFragment extends OrganizationMemberPickFragment {

    public static OrganizationMemberPickFragment newFragment(String departId, boolean shouldShowParentOnBackClick) {
        SearchOrganizationMemberPickFragment fragment = new SearchOrganizationMemberPickFragment();
        Bundle bundle = new Bundle();
        // Stored under plain string keys, so anything reading these arguments must use the same
        // strings.
        bundle.putString("departId", departId);
        bundle.putBoolean("showParentOnBackPressed", shouldShowParentOnBackClick);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        SearchOrganizationMemberPickAdapter searchOrganizationMemberPickAdapter = new SearchOrganizationMemberPickAdapter(this);
        // initAdapter runs on the new adapter before it is returned, so the parent's setup also
        // applies to the search adapter.
        initAdapter(searchOrganizationMemberPickAdapter);
        return searchOrganizationMemberPickAdapter;
    }

    @Override
    public void initCompanyIds(String companyId) {
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }
}
