/*
 * Searches staff within a group and lists only the people who are current members. onDataReady
 * records the current member ids. search sends the query and the group id set by setGroupId to
 * UserTask, keeps only the results whose id is among the recorded ids, and hands them to the
 * adapter. resetSearch empties the shown results. Listeners and choice mode are copied to the
 * adapter in onCreate, so they must be set on the fragment before it is created.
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
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.group.search.adapters.GroupMemberListSearchResultAdapter;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSearchFragment extends GroupMemberListBaseFragment implements SearchSupportFragment{
    private GroupMemberListSearchResultAdapter mAdapter;
    private String groupId;
    /**
     * One list is reused for every search, and it is the same list handed to the adapter. Clearing
     * it therefore empties what the adapter shows.
     */
    private List<SearchStaffInfo> mSearchStaffInfos = new ArrayList<>();
    /**
     * Ids of the current members from the last onDataReady. It is empty until then, so a search
     * run earlier filters out every result.
     */
    private ArrayList<String> memberIds = new ArrayList<>();

    public GroupMemberSearchFragment() {
        mAdapter = new GroupMemberListSearchResultAdapter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation. Listeners or select mode changed afterwards are not
        // passed to the adapter.
        initAdapter();
    }

    @Override
    public void onDataReady(ArrayList<GroupMemberInfo> groupMemberInfos) {
        initCurrentAllIds(groupMemberInfos);
    }
    private void initCurrentAllIds(ArrayList<GroupMemberInfo> groupMemberInfos) {
        memberIds.clear();
        for (GroupMemberInfo info : groupMemberInfos) {
            // Ids are replaced on each onDataReady, so members no longer in the group are dropped.
            // Duplicates don't change the contains check in search.
            memberIds.add(info.getMemberId());
        }
    }


    private void initAdapter() {
        mAdapter.setOnGroupMemberItemCheckListener(getOnGroupMemberItemCheckListener());
        mAdapter.setOnGroupMemberItemClickListener(getOnGroupMemberItemClickListener());
        if (isSelectMode()) {
            mAdapter.setChoiceChoiceMode(GroupMemberListSearchResultAdapter.ChoiceMode.MULTI_CHOICE);
        } else {
            mAdapter.setChoiceChoiceMode(GroupMemberListSearchResultAdapter.ChoiceMode.SINGLE_CHOICE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_activity_group_member, null, false);
        // init listview
        RecyclerView recyclerView = view.findViewById(R.id.list_group_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void search(String query) {
        // 搜索接口，结果只保留当前群成员
        UserTask.getInstance().searchStaffFromGroup(query, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfos) {
                // Old results are dropped first, so each response replaces the list rather than
                // extending it.
                mSearchStaffInfos.clear();
                for (SearchStaffInfo info : searchStaffInfos) {
                    // contains scans the id list, so filtering costs results times members. For
                    // example, ids [a, b] and results [a, c] leave only a.
                    if (memberIds.contains(info.getId())) {
                        mSearchStaffInfos.add(info);
                    }
                }
                // The provider is read again on each result, so a provider set after onCreate
                // still takes effect here.
                mAdapter.setGroupMemberCheckStatusProvider(getGroupMemberCheckStatusProvider());
                mAdapter.setData(mSearchStaffInfos);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void resetSearch() {
        // Clears the same list the adapter received on the last search, so the view empties
        // without another setData call.
        mSearchStaffInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Must be set before search, which sends whatever value is current along with the query.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String searchHint() {
        // getString needs the fragment attached to a context, so this works only after attachment.
        return getString(R.string.search_menu_title);
    }
}
