/*
 * Callback reporting a click on the delete action of a member row.
 */
package cn.rongcloud.rce.ui.group.search.interfaces;

public interface OnGroupMemberItemDeleteClickListener {
    void onGroupMemberItemDeleteClick(String userId);
}
