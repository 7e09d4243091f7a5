/*
 * Lookup contract returning the GroupMemberInfo for a given user id.
 */
package cn.rongcloud.rce.ui.group.search.interfaces;

import cn.rongcloud.rce.lib.model.GroupMemberInfo;

public interface GroupMemberInfoProvider {
    GroupMemberInfo getGroupMemberInfo(String userId);

}
