/*
 * Callback reporting a click on a group member row, keyed by user id.
 */
package cn.rongcloud.rce.ui.group.search.interfaces;

public interface OnGroupMemberItemClickListener {
    void onGroupMemberItemClick(String userId);
}
