/*
 * Shows the staff currently checked in the shared PickManager and lets the user uncheck them one
 * at a time. onCreateView builds the list and adapter. loadCheckedStaff then reads the checked ids
 * from PickManager, loads their staff records through OrganizationTask and replaces the adapter's
 * data. A remove tap first unchecks the id in PickManager and then drops the row from the adapter.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.picker.PickManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示已选的人员
 */

public class PickedStaffListFragment extends Fragment implements PickedStaffListAdapter.OnRemoveStaffButtonClickListener {

    /**
     * Argument key under which newFragment stores the initial checked ids.
     */
    private static final String INITIAL_CHECKED_IDS = "initialCheckedIds";

    private PickedStaffListAdapter adapter;

    public PickedStaffListFragment() {

    }

    public static PickedStaffListFragment newFragment(ArrayList<String> initialChecked) {
        PickedStaffListFragment fragment = new PickedStaffListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(INITIAL_CHECKED_IDS, initialChecked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read from the shared PickManager and may be empty, as when every row was
        // removed before the screen was created again.
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_check_list_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PickedStaffListAdapter();
        // The fragment handles removals itself, and it is registered before the adapter is
        // attached so every created row gets it.
        adapter.setOnRemoveStaffButtonClickListener(this);
        recyclerView.setAdapter(adapter);

        // Called only after adapter is assigned, because loadCheckedStaff uses adapter directly.
        loadCheckedStaff();

        return view;
    }

    @Override
    public void onRemoveStaffButtonClick(final String staffId) {
        // PickManager is updated before the row goes, so the shared selection and the visible list
        // stay in step.
        PickManager.getInstance().checkStaff(staffId, false);
        adapter.removePickedStaff(staffId);
    }

    /**
     * Replaces the whole list and redraws every row, so it can refresh after the selection changes
     * elsewhere. Calling it before onCreateView fails, because adapter is still null. The checked
     * ids are copied into a new ArrayList for the database lookup.
     */
    public void loadCheckedStaff() {
        List<StaffInfo> checkedStaff = OrganizationTask.getInstance().getStaffInfoWithMainPathFromDb(new ArrayList<>(PickManager.getInstance().getCheckedStaffIds()));
        adapter.setStaffInfos(checkedStaff);
        adapter.notifyDataSetChanged();
    }
}
