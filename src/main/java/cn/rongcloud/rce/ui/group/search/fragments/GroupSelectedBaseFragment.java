/*
 * Keeps what the selected-member fragments need: the delete listener, the group info, a target id
 * and a map of members keyed by id. The owner calls onDataReady with the group info and the map
 * once data has loaded, and subclasses read them through the getters when they build or refresh
 * their lists.
 */
package cn.rongcloud.rce.ui.group.search.fragments;

import android.support.v4.app.Fragment;

import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemDeleteClickListener;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search methods are empty, so the hint is null and queries and resets do nothing unless a
 * subclass overrides them. notifyDataSetChanged is likewise an empty hook for subclasses.
 */
public class GroupSelectedBaseFragment extends Fragment implements SearchSupportFragment {
    private OnGroupMemberItemDeleteClickListener groupMemberItemDeleteClickListener;
    /**
     * Null until onDataReady is called. It is held by reference, not copied.
     */
    private HashMap<String, GroupMemberInfo> allMap;
    private GroupInfo groupInfo;
    private ArrayList<String> checkedList;
    private String targetId;

    /**
     * 数据回调完毕之后会执行该函数
     *
     * @param groupInfo
     * @param allMap
     */
    public void onDataReady(GroupInfo groupInfo, HashMap<String, GroupMemberInfo> allMap) {
        // Replaces both the map and the group info. A subclass that overrides this must call super
        // so the getters return the new values.
        this.allMap = allMap;
        this.groupInfo = groupInfo;
    }

    /**
     * 删除监听回调
     *
     * @return
     */
    public OnGroupMemberItemDeleteClickListener getGroupMemberItemDeleteClickListener() {
        return groupMemberItemDeleteClickListener;
    }

    /**
     * 设置删除监听回调
     *
     * @param groupMemberItemDeleteClickListener
     */
    public void setGroupMemberItemDeleteClickListener(OnGroupMemberItemDeleteClickListener groupMemberItemDeleteClickListener) {
        this.groupMemberItemDeleteClickListener = groupMemberItemDeleteClickListener;
    }

    /**
     * 设置群组信息
     *
     * @param groupInfo
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        // The next onDataReady overwrites this value as well.
        this.groupInfo = groupInfo;
    }

    /**
     * 获取目标 id
     *
     * @return
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * 获取所有成员信息
     *
     * @return
     */
    public HashMap<String, GroupMemberInfo> getAllMap() {
        return allMap;
    }

    /**
     * 获取群组信息
     *
     * @return
     */
    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * 设置目标 id
     * @param targetId
     */
    public void setTargetId(String targetId) {
        // Stored only; nothing in this class reads it except getTargetId.
        this.targetId = targetId;
    }

    @Override
    public void search(String query) {

    }

    @Override
    public void resetSearch() {

    }

    @Override
    public String searchHint() {
        return null;
    }

    /**
     * 数据变化 要去进行刷新
     */
    public void notifyDataSetChanged() {

    }
}
