/*
 * Top page of the multi-select contact picker and the single listener for every row kind in
 * ContactMultiPickAdapter. Navigation clicks for a department, other companies or friends are
 * forwarded to the hosting activity, which must be a ContactMultiPickActivity or the cast throws
 * ClassCastException. Check clicks go to PickManager, and PickManager's change callbacks redraw
 * the whole list. A company header click folds or unfolds the departments through the adapter.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.BaseContactAdapter;
import cn.rongcloud.rce.ui.contactx.portal.BaseContactFragment;
import cn.rongcloud.rce.ui.contactx.portal.OnMyFriendItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.OnOtherCompanyItemClickListener;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.PickManager;

public class ContactMultiPickFragment extends BaseContactFragment implements OnOrganizationItemClickListener,
        OnOtherCompanyItemClickListener, OnMyFriendItemClickListener,
        OnCheckStaffItemListener, OnCompanyCategoryItemClickListener, PickManager.OnCheckStatusUpdateListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and removed in onDestroyView, so callbacks arrive only while the view
        // exists.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        // Every listener setter runs before the adapter is returned, since view holders take their
        // listeners only when they are created.
        ContactMultiPickAdapter adapter = new ContactMultiPickAdapter(this);
        adapter.setCheckStaffListener(this);
        adapter.setCheckStaffListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnOtherCompanyItemClickListener(this);
        adapter.setOnCompanyCategoryItemClickListener(this);
        adapter.setOnMyFriendItemClickListener(this);
        return adapter;
    }

    @Override
    public void onDepartItemClick(String departId, String departName) {
        // getActivity() is null once the fragment is detached, so these forwards rely on clicks
        // arriving only while it is attached.
        ContactMultiPickActivity activity = (ContactMultiPickActivity) getActivity();
        activity.onOrganizationItemClick(departId);
    }

    @Override
    public void onOtherCompanyItemClick() {
        ContactMultiPickActivity activity = (ContactMultiPickActivity) getActivity();
        activity.onOtherCompanyItemClick();
    }

    @Override
    public void onMyFriendItemClick() {
        ContactMultiPickActivity activity = (ContactMultiPickActivity) getActivity();
        activity.onMyFriendItemClick();
    }

    @Override
    public void onCheckStaff(String userId, boolean isToCheck, int position) {
        // position is not used; the list is redrawn when PickManager calls onCheckStatusUpdate.
        PickManager.getInstance().checkStaff(userId, isToCheck);
    }

    @Override
    public void onCheckStatusUpdate() {
        // A full rebind; each starred row rereads its status from PickManager in onBindViewHolder.
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter ignores this while picking is enabled, and ignores it too when there are no
     * departments to show or hide.
     */
    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean expandCompany) {
        ((ContactMultiPickAdapter) adapter).expandCompany(expandCompany);
    }
}
