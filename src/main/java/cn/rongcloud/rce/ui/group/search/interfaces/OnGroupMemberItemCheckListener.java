/*
 * Callback reporting that a member's row, keyed by user id, became checked or unchecked.
 */
package cn.rongcloud.rce.ui.group.search.interfaces;

public interface OnGroupMemberItemCheckListener {
    void onGroupMemberItemCheck(String userId, boolean checked);
}
