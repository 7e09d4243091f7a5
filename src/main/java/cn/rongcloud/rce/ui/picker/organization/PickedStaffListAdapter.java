/*
 * Shows a list of staff members and lets each row ask to be removed. The list given to
 * setStaffInfos is kept by reference, so removePickedStaff edits the caller's list in place and
 * then animates just the removed row. The remove listener has to be set before rows are created,
 * because each view holder receives it when it is built.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.viewHolder.BaseItemViewHolder;
import cn.rongcloud.rce.ui.picker.viewHolder.PickedStaffItemViewHolder;

import java.util.List;

public class PickedStaffListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    private List<StaffInfo> staffInfos;
    private OnRemoveStaffButtonClickListener onRemoveStaffButtonClickListener;

    public PickedStaffListAdapter() {

    }

    public void setStaffInfos(List<StaffInfo> staffInfos) {
        this.staffInfos = staffInfos;
    }

    public void setOnRemoveStaffButtonClickListener(OnRemoveStaffButtonClickListener onRemoveStaffButtonClickListener) {
        this.onRemoveStaffButtonClickListener = onRemoveStaffButtonClickListener;
    }

    /**
     * Removes only the first entry whose user id equals staffId; with no match nothing changes and
     * no notification fires. For example, with ids [a, b, c], removing b deletes index 1 and calls
     * notifyItemRemoved(1). Unlike getItemCount, this needs a non-null list from setStaffInfos.
     */
    public void removePickedStaff(String staffId) {
        int index = -1;
        for (int i = 0; i < staffInfos.size(); i++) {
            if (staffInfos.get(i).getUserId().equals(staffId)) {
                // The loop breaks right after removing, so later elements that shifted down one
                // slot are never tested.
                staffInfos.remove(i);
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemRemoved(index);
        }
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_contactx_check_list_item, parent, false);
        // The listener is captured here, so one set after rows exist never reaches those rows.
        BaseItemViewHolder viewHolder = new PickedStaffItemViewHolder(view, onRemoveStaffButtonClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        holder.update(staffInfos.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as before setStaffInfos runs, shows zero rows instead of failing.
        return staffInfos == null ? 0 : staffInfos.size();
    }

    public interface OnRemoveStaffButtonClickListener {
        void onRemoveStaffButtonClick(String staffId);
    }
}
