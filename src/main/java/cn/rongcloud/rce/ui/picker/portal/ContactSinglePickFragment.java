/*
 * Shows the contact home list for single pick and turns its category taps into navigation or
 * in-place expansion. Taps on a department, another company or the friends row go to the hosting
 * ContactSinglePickActivity, which pushes the matching list. Company and starred-contact headers
 * only expand or collapse rows in the adapter. Staff taps go straight from the adapter to the
 * listener given to setOnStaffItemClickListener, so that setter has to run before the adapter is
 * resolved.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.BaseContactAdapter;
import cn.rongcloud.rce.ui.contactx.portal.BaseContactFragment;
import cn.rongcloud.rce.ui.contactx.portal.ContactAdapter;
import cn.rongcloud.rce.ui.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.OnStarContactCategoryItemClickListener;

public class ContactSinglePickFragment extends BaseContactFragment implements OnOrganizationItemClickListener
        , OnOtherCompanyItemClickListener, OnMyFriendItemClickListener, OnCompanyCategoryItemClickListener
        , OnStarContactCategoryItemClickListener {

    private OnStaffItemClickListener onStaffItemClickListener;
    private ContactAdapter contactAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // The adapter is kept in a field because the expand callbacks below act on it. The staff
        // listener is copied at this moment, so a later setOnStaffItemClickListener call does not
        // reach an adapter that already exists.
        contactAdapter = new ContactAdapter(this, false);
        contactAdapter.setOnCompanyCategoryItemClickListener(this);
        contactAdapter.setOnOrganizationItemClickListener(this);
        contactAdapter.setOnOtherCompanyItemClickListener(this);
        contactAdapter.setOnMyFriendItemClickListener(this);
        contactAdapter.setOnStarContactCategoryItemClickListener(this);
        contactAdapter.setOnStaffItemClickListener(onStaffItemClickListener);
        return contactAdapter;
    }

    @Override
    public void onDepartItemClick(String organizationId, String departName) {
        // The cast assumes the host is ContactSinglePickActivity; any other host throws
        // ClassCastException here and in the two handlers below.
        ContactSinglePickActivity activity = (ContactSinglePickActivity) getActivity();
        activity.onOrganizationItemClick(organizationId);
    }

    @Override
    public void onOtherCompanyItemClick() {
        ContactSinglePickActivity activity = (ContactSinglePickActivity) getActivity();
        activity.onOtherCompanyItemClick();
    }

    @Override
    public void onMyFriendItemClick() {
        ContactSinglePickActivity activity = (ContactSinglePickActivity) getActivity();
        activity.onMyFriendItemClick();
    }

    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean isExpanded) {
        // companyId is not used, because expandCompany takes only the expanded flag.
        contactAdapter.expandCompany(isExpanded);
    }

    @Override
    public void onStarContactCategoryItemClick(boolean isExpanded) {
        // Starred contacts work the same way: the header's expanded flag is passed straight to the
        // adapter.
        contactAdapter.expandStarContact(isExpanded);
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        // Only the field is set; see onResolveAdapter for when the value is read.
        this.onStaffItemClickListener = onStaffItemClickListener;
    }
}
