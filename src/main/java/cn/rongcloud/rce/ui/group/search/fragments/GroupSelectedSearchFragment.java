/*
 * Shows search results for members of one group inside a selection screen, with a delete action on
 * each row. search asks UserTask for staff matching a word within the group given by
 * getTargetId(). The success callback runs on the UI thread and narrows the results to ids that
 * are keys of getAllMap() before handing them to the adapter and refreshing it. The filtered list
 * is kept in mSearchStaffInfos, so each later refresh filters it again against the current map.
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
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.group.search.adapters.SelectedGroupMemberSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupSelectedSearchFragment extends GroupSelectedBaseFragment {
    private SelectedGroupMemberSearchAdapter mAdapter;
    /**
     * Last filtered results; it starts empty, so a refresh before any search shows no rows.
     */
    private List<SearchStaffInfo> mSearchStaffInfos = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataReady(GroupInfo info, HashMap<String, GroupMemberInfo> map) {
        super.onDataReady(info, map);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_activity_group_member, null, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_group_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAdapter();
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    private void initAdapter() {
        mAdapter = new SelectedGroupMemberSearchAdapter(getActivity());
        // The adapter starts with an empty list, so the view shows no rows until the first search
        // returns.
        mAdapter.setData(new ArrayList<SearchStaffInfo>());
        mAdapter.setGroupInfo(getGroupInfo());
        mAdapter.setOnGroupMemberItemDeleteClick(getGroupMemberItemDeleteClickListener());
    }

    @Override
    public void search(String word) {
        UserTask.getInstance().searchStaffFromGroup(word, getTargetId(), new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfos) {
                mSearchStaffInfos = searchStaffInfos;
                // Filtering here and again inside notifyDataSetChanged gives the same list,
                // because the second pass only sees ids that already passed the first.
                updateCurrentData(mSearchStaffInfos);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Skipped until onCreateView has built the adapter.
        if (null != mAdapter) {
            updateCurrentData(mSearchStaffInfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps only staff whose id is a key of getAllMap(), in result order, and makes that both the
     * stored and the displayed list. For results a, b, c and map keys {a, c}, the adapter gets [a,
     * c]. An id later removed from the map drops out on the next refresh and comes back only with
     * a new search. mAdapter is written without a check, so this must run after onCreateView.
     */
    public void updateCurrentData(List<SearchStaffInfo> searchStaffInfos) {
        List<SearchStaffInfo> infos = new ArrayList<>();
        for (SearchStaffInfo info : searchStaffInfos) {
            if (getAllMap().keySet().contains(info.getId())) {
                infos.add(info);
            }
        }
        mSearchStaffInfos = infos;
        mAdapter.setData(infos);
    }


    @Override
    public void resetSearch() {

    }

    @Override
    public String searchHint() {
        return getString(R.string.search_menu_title);
    }
}
