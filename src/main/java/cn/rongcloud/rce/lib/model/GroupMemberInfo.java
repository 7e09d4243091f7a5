/*
 * Mutable holder for one group member's display data, filled field by field through setters; the
 * mute status starts as NORMAL, so an instance whose status is never set reports NORMAL rather
 * than null.
 */
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;

/**
 * A member of a group: the staff member's name and portrait, the nickname in the group and the
 * member's mute status.
 */
public class GroupMemberInfo {
    private String memberId;
    private String name;
    private String nickName;
    private String portraitUrl;
    private boolean executive;
    /**
     * Only the initial value is NORMAL; setMemberMuteStatus stores whatever it is given, null
     * included.
     */
    private GroupTask.GroupMemberMuteStatus memberMuteStatus = GroupTask.GroupMemberMuteStatus.NORMAL;

    public String getMemberId() {
        return memberId;
    }

    /**
     * Sets memberId despite its name; there is no setMemberId, so code that fills this object must
     * call setId.
     */
    public void setId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return memberMuteStatus;
    }

    public void setMemberMuteStatus(GroupTask.GroupMemberMuteStatus memberMuteStatus) {
        this.memberMuteStatus = memberMuteStatus;
    }
}
