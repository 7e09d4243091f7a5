/*
 * Mutable pair of a member id and that member's mute status; unlike GroupMemberInfo, the status
 * has no default and stays null until setMemberMuteStatus is called.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

/**
 * A change of one member's mute status.
 */
public class GroupMemberMuteInfo {
    private String memberId;
    private GroupTask.GroupMemberMuteStatus memberMuteStatus;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return memberMuteStatus;
    }

    public void setMemberMuteStatus(GroupTask.GroupMemberMuteStatus memberMuteStatus) {
        this.memberMuteStatus = memberMuteStatus;
    }
}
