/*
 * Lookup contract returning the CheckStatus of a group member by user id.
 */
package cn.rongcloud.rce.ui.group.search.interfaces;

import cn.rongcloud.rce.ui.picker.organization.CheckStatus;

public interface GroupMemberCheckStatusProvider {
    CheckStatus getGroupMemberCheckStatus(String userId);
}
