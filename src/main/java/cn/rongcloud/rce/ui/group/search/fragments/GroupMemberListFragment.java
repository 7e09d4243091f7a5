/*
 * Shows every group member in a RecyclerView through an adapter created with the fragment. The
 * owner delivers members through onDataReady, which hands the list, the base class's listeners and
 * check provider, and the choice mode to the adapter, then redraws. notifyDataSetChanged also
 * pushes the current group info to the adapter before refreshing.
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
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.adapters.GroupMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListFragment extends GroupMemberListBaseFragment{

    private GroupMemberListAdapter mAdapter;
    private List<GroupMemberInfo> groupMemberInfos = new ArrayList<>();

    public GroupMemberListFragment() {
        // The adapter exists from construction, so onDataReady and notifyDataSetChanged work even
        // before onCreateView attaches it to the list.
        mAdapter = new GroupMemberListAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataReady(ArrayList<GroupMemberInfo> groupMemberInfos) {
        initAdapter(groupMemberInfos);
    }

    private void initAdapter(ArrayList<GroupMemberInfo> groupMemberInfos) {
        // The caller's list is kept by reference and shared with the adapter, so later changes to
        // it show after a refresh.
        this.groupMemberInfos = groupMemberInfos;
        // The listeners and the provider are read from the base class at this moment. Setting them
        // later has no effect until the next onDataReady.
        mAdapter.setGroupMemberCheckStatusProvider(getGroupMemberCheckStatusProvider());
        mAdapter.setOnGroupMemberItemCheckListener(getOnGroupMemberItemCheckListener());
        mAdapter.setOnGroupMemberItemClickListener(getOnGroupMemberItemClickListener());
        mAdapter.setGroupMemberInfos(this.groupMemberInfos);
        if (isSelectMode()) {
            mAdapter.setChoiceChoiceMode(GroupMemberListAdapter.ChoiceMode.MULTI_CHOICE);
        } else {
            mAdapter.setChoiceChoiceMode(GroupMemberListAdapter.ChoiceMode.SINGLE_CHOICE);
        }
        // should notify change
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the inflated view gets no layout params from a parent, and the attach
        // flag is ignored.
        View view = inflater.inflate(R.layout.rce_activity_group_member, null, false);
        // init listview
        RecyclerView recyclerView = view.findViewById(R.id.list_group_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }


    @Override
    public void notifyDataSetChanged() {
        // Group info is pushed again on every redraw, so the adapter always sees the latest value
        // set on the base class.
        mAdapter.setGroupInfo(getGroupInfo());
        mAdapter.notifyDataSetChanged();
    }


}
