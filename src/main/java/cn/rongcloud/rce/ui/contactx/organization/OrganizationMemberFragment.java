/*
 * Shows one department's members in the organization view, using the base fragment with an
 * OrganizationMemberAdapter. The fragment itself is the click listener for department, sub-company
 * and staff rows. A staff click goes to an outside listener if one is set, otherwise it opens the
 * contact detail. While the fragment exists it listens on the EventBus for alias and staff-info
 * changes and asks the adapter to redraw the matching staff row.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;

import io.rong.eventbus.EventBus;

public class OrganizationMemberFragment extends BaseOrganizationMemberFragment implements OnStaffItemClickListener, View.OnTouchListener {

    private OnStaffItemClickListener onStaffItemClickListener;

    public static OrganizationMemberFragment newFragment(String departmentId,boolean showParentOnBackPressed) {
        OrganizationMemberFragment fragment = new OrganizationMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departId",departmentId);
        fragment.setArguments(bundle);
        // Written after setArguments but still kept, because the fragment holds the same Bundle
        // object.
        bundle.putBoolean("showParentOnBackPressed",showParentOnBackPressed);
        return fragment;
    }

    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        OrganizationMemberAdapter adapter = new OrganizationMemberAdapter(getActivity());
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnSubCompanyItemClickListener(this);
        adapter.setOnStaffItemClickListener(this);
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive for the whole
        // fragment lifetime, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStaffItemClick(String staffId) {
        if (onStaffItemClickListener != null) {
            onStaffItemClickListener.onStaffItemClick(staffId);
        } else {
            JumpRContactDetailUtils.JumpRContactDetail(staffId);
        }
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener listener) {
        this.onStaffItemClickListener = listener;
    }

    /**
     * Under the EventBus naming convention these handlers run on the main thread, where touching
     * the adapter is allowed.
     */
    public void onEventMainThread(Event.AliasChangedEvent event) {
        ((OrganizationMemberAdapter) organizationMemberAdapter).updateStaffAlias(event.getUserId(), event.getAlias());
    }

    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        ((OrganizationMemberAdapter) organizationMemberAdapter).updateStaffPortrait(staffInfo.getUserId(), staffInfo.getPortraitUrl());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view, so taps on empty space do not pass
        // through to views behind this fragment.
        return true;
    }
}
