/*
 * Hosts a checkable staff list and keeps it in step with the shared PickManager selection. Row
 * clicks arrive in onCheckStaff and are passed on to PickManager, and PickManager's
 * onCheckStatusUpdate callback rebinds every row. The listener is registered in onViewCreated and
 * removed in onDestroyView, so updates reach the fragment only while it has a view.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.rongcloud.rce.ui.contactx.portal.BaseStaffListAdapter;
import cn.rongcloud.rce.ui.contactx.portal.BaseStaffListFragment;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.PickManager;

public abstract class BaseCheckableStaffListFragment extends BaseStaffListFragment implements OnCheckStaffItemListener,
        PickManager.OnCheckStatusUpdateListener {
    private BaseCheckableStaffListAdapter baseCheckableStaffListAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
    }

    @Override
    protected BaseStaffListAdapter onResolveAdapter() {
        // true turns on the watermark row background. The adapter is kept in a field so
        // onCheckStatusUpdate can refresh it.
        baseCheckableStaffListAdapter = new BaseCheckableStaffListAdapter(this, true);
        baseCheckableStaffListAdapter.setOnCheckStaffItemListener(this);
        return baseCheckableStaffListAdapter;
    }

    @Override
    public void onCheckStaff(String userId, boolean isToCheck, int position) {
        // position is not used; the redraw comes from onCheckStatusUpdate rather than from here.
        PickManager.getInstance().checkStaff(userId, isToCheck);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    public void onCheckStatusUpdate() {
        // A full rebind, because any row's status may have changed.
        baseCheckableStaffListAdapter.notifyDataSetChanged();
    }
}
