package cn.rongcloud.rce.ui.group.search.fragments;

import android.support.v4.app.Fragment;

import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemClickListener;

import java.util.ArrayList;

/**
 * Holds the settings shared by the member-list fragments: the check and click listeners, the
 * check-state provider, the select-mode flag and the group info. Subclasses read these through the
 * getters when they wire up their adapters, so a setter takes effect only if it is called before
 * the subclass reads the value. onDataReady and notifyDataSetChanged do nothing here; they are the
 * hooks through which the owner pushes the member list and asks for a redraw.
 */
public class GroupMemberListBaseFragment extends Fragment{
    private OnGroupMemberItemCheckListener onGroupMemberItemCheckListener;
    private OnGroupMemberItemClickListener onGroupMemberItemClickListener;
    private GroupMemberCheckStatusProvider groupMemberCheckStatusProvider;
    /**
     * When true, the subclasses shown pick multi-choice; when false, single-choice. Defaults to
     * false.
     */
    private boolean isSelectMode;
    private GroupInfo groupInfo;

    /**
     * Stored here and read by subclasses while they wire their adapters. The search fragment reads
     * it again on every search result.
     */
    public void setGroupMemberCheckStatusProvider(GroupMemberCheckStatusProvider groupMemberCheckStatusProvider){
        this.groupMemberCheckStatusProvider = groupMemberCheckStatusProvider;
    }

    public GroupMemberCheckStatusProvider getGroupMemberCheckStatusProvider(){
        return groupMemberCheckStatusProvider;
    }

    public OnGroupMemberItemClickListener getOnGroupMemberItemClickListener() {
        return onGroupMemberItemClickListener;
    }

    public void setOnGroupMemberItemClickListener(OnGroupMemberItemClickListener onGroupMemberItemClickListener) {
        this.onGroupMemberItemClickListener = onGroupMemberItemClickListener;
    }

    public OnGroupMemberItemCheckListener getOnGroupMemberItemCheckListener() {
        return onGroupMemberItemCheckListener;
    }

    public void setOnGroupMemberItemCheckListener(OnGroupMemberItemCheckListener onGroupMemberItemCheckListener) {
        this.onGroupMemberItemCheckListener = onGroupMemberItemCheckListener;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }

    /**
     *  children should override
     * @param groupMemberInfos
     */
    public void onDataReady(ArrayList<GroupMemberInfo> groupMemberInfos ){

    }

    /**
     * children should override
     */
    public void notifyDataSetChanged(){

    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * Stored only. GroupMemberListFragment passes it to its adapter on each notifyDataSetChanged,
     * so a new value appears after the next refresh.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }


}
