/*
 * Base for fragments that show a vertical list of staff. The subclass inflates a layout holding a
 * RecyclerView with id recyclerView. Once the view exists, the base finds that RecyclerView, asks
 * the subclass for the adapter and attaches it with a linear layout manager. setStaffList replaces
 * the adapter's rows, so it must not be called before onViewCreated, while the adapter is still
 * null. The staff click listener is only stored here, for subclasses to read.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;

import java.util.List;

public abstract class BaseStaffListFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected BaseStaffListAdapter baseStaffListAdapter;
    protected OnStaffItemClickListener onStaffItemClickListener;

    @Nullable
    @Override
    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs here rather than in onCreateView because the subclass builds the view itself
        // and the base only needs the finished tree.
        initBaseView(view);
    }

    private void initBaseView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter is asked for at view time, so each new view of the fragment gets a fresh
        // adapter.
        baseStaffListAdapter = onResolveAdapter();
        recyclerView.setAdapter(baseStaffListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    protected abstract BaseStaffListAdapter onResolveAdapter();

    protected void setStaffList(List<StaffInfo> staffList) {
        // The old rows are cleared before the new list is handed over, and the whole list is then
        // redrawn with one full change notice.
        baseStaffListAdapter.items.clear();
        baseStaffListAdapter.setStaffList(staffList);
        baseStaffListAdapter.notifyDataSetChanged();
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }
}
