/*
 * Searches only among the staff currently checked in PickManager and lists them with a remove
 * button. The last result list is kept in results. When remove is pressed, the staff is unchecked
 * and the matching entry from that list is passed to the search manager so its row can be removed.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.organization.PickedStaffListAdapter;
import cn.rongcloud.rce.ui.picker.viewHolder.PickedStaffItemViewHolder;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.modules.SimpleSearchModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PickedRemoveStaffSearchModule extends SimpleSearchModule<SearchStaffInfo> implements PickedStaffListAdapter.OnRemoveStaffButtonClickListener {

    private List<SearchStaffInfo> results;

    @Override
    public void search(final String keyword) {
        // The checked ids are copied into a list at search time, so later picks do not change this
        // query.
        Set<String> staffIds = PickManager.getInstance().getCheckedStaffIds();
        List<String> staffIdList = new ArrayList<>(staffIds);
        UserTask.getInstance().searchStaffInList(keyword, staffIdList, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> staffs) {
                // Kept so onRemoveStaffButtonClick can find the SearchStaffInfo instance that the
                // manager is showing.
                results = staffs;
                searchManager.onModuleSearchComplete(PickedRemoveStaffSearchModule.this, keyword, staffs);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return null;
    }

    @Override
    public int getItemViewType(SearchStaffInfo item) {
        return R.layout.rce_contactx_check_list_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new PickedStaffItemViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchStaffInfo item) {
        PickedStaffItemViewHolder holder = (PickedStaffItemViewHolder) viewHolder;
        // The picked-staff holder takes a StaffInfo, so only name, id, portrait and department are
        // carried over.
        StaffInfo staff = new StaffInfo();
        staff.setName(item.getName());
        staff.setId(item.getId());
        staff.setPortraitUrl(item.getPortraitUrl());
        staff.setDepartmentName(item.getDepartName());
        holder.update(staff);
    }

    /**
     * Row taps do nothing here; the remove button is the only action.
     */
    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {

    }

    @Override
    public void onRemoveStaffButtonClick(String staffId) {
        // The staff is unchecked first, then the first result with the same id is reported as
        // removed. If no result matches, the staff is still unchecked but no row is removed.
        PickManager.getInstance().checkStaff(staffId, false);
        for (SearchStaffInfo staff : results) {
            if (staff.getId().equals(staffId)) {
                searchManager.onSearchResultItemRemoved(PickedRemoveStaffSearchModule.this, staff);
                break;
            }
        }
    }
}
