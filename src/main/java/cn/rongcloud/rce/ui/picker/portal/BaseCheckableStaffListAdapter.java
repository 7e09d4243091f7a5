/*
 * Turns the inherited list of staff items into checkable rows, all built from one layout, and
 * fills each row from the shared PickManager check state. Clicks on a row go to the listener set
 * through setOnCheckStaffItemListener. That listener is handed to each view holder as it is
 * created, so it has to be set before the list first builds rows, as
 * BaseCheckableStaffListFragment does in onResolveAdapter.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.contactx.portal.BaseStaffListAdapter;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.viewHolder.CheckableItemViewHolder;

public class BaseCheckableStaffListAdapter extends BaseStaffListAdapter {

    private OnCheckStaffItemListener onCheckStaffItemListener;

    public BaseCheckableStaffListAdapter(Fragment fragment, boolean isShowWaterMark) {
        super(fragment, isShowWaterMark);
    }

    public void setOnCheckStaffItemListener(OnCheckStaffItemListener onCheckStaffItemListener) {
        this.onCheckStaffItemListener = onCheckStaffItemListener;
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Only the checkable starred-staff layout is supported; any other view type throws here,
        // so a new item kind needs a branch of its own.
        if (viewType == R.layout.rce_contactx_contact_check_star_staff_item) {
            view = inflater.inflate(R.layout.rce_contactx_contact_check_star_staff_item, parent, false);
            viewHolder = new CheckableStarContactItemViewHolder(view);
            ((CheckableStarContactItemViewHolder) viewHolder).setCheckStaffListener(onCheckStaffItemListener);
        } else {
            throw new IllegalStateException("unknown view type");
        }
        // With the watermark flag on, each row gets the transparent hover selector as its
        // background.
        if (isShowWaterMark) {
            viewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable
                    .rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        // Every item is cast to StaffInfo, so items may hold only staff values. The check status
        // is read fresh from PickManager on each bind, which is why a notifyDataSetChanged is
        // enough to redraw the checks.
        StaffInfo staffInfo = (StaffInfo) items.get(position).getItemValue();
        ((CheckableItemViewHolder<StaffInfo>) holder).update(staffInfo,
                PickManager.getInstance().getStaffCheckStatus(staffInfo.getUserId()));
    }
}
