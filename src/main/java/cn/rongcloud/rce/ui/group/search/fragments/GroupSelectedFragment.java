/*
 * Lists every member in the map given to onDataReady, each row with a delete icon wired to the
 * listener from the base class. Each refresh rebuilds the list from the map's values and hands it
 * to the adapter, which is created in onCreateView.
 */
package cn.rongcloud.rce.ui.group.search.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.adapters.SelectedGroupMemberAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupSelectedFragment extends GroupSelectedBaseFragment {
    /**
     * Null until onCreateView, so a refresh before that only rebuilds the list.
     */
    private SelectedGroupMemberAdapter mAdapter;
    // 选中的所有成员信息
    private ArrayList<GroupMemberInfo> groupMemberInfos = new ArrayList<>();


    @Override
    public void onDataReady(GroupInfo groupInfo, HashMap<String, GroupMemberInfo> allMap) {
        // The map is stored first so the refresh that follows reads the new data.
        super.onDataReady(groupInfo, allMap);
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_activity_group_member, null, false);
        // init listview
        RecyclerView recyclerView = view.findViewById(R.id.list_group_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before setAdapter, and it starts from whatever list the last
        // refresh built.
        initAdapter();
        recyclerView.setAdapter(mAdapter);
        return view;
    }


    private void initAdapter() {
        mAdapter = new SelectedGroupMemberAdapter(getActivity());
        // The listener and group info are read once here. Later changes on the base class do not
        // reach this adapter.
        mAdapter.setOnGroupMemberItemDeleteClickListener(getGroupMemberItemDeleteClickListener());
        mAdapter.setData(groupMemberInfos);
        mAdapter.setGroupInfo(getGroupInfo());

    }


    @Override
    public void notifyDataSetChanged() {
        // Builds a new list from the map's values each time, so row order follows HashMap
        // iteration, not selection order. getAllMap must be non-null, so this must not run before
        // the first onDataReady.
        groupMemberInfos = new ArrayList<>(getAllMap().values());
        if (mAdapter != null) {
            // setData is needed because the list object was replaced above, and the adapter still
            // holds the old one.
            mAdapter.setData(groupMemberInfos);
            mAdapter.notifyDataSetChanged();
        }
    }


}
