/*
 * Holds one group's details, with a getter and setter for each. A new instance defaults to a
 * custom group that is normal, unmuted and needs no join verification, with both permission levels
 * set to GroupTask.PERMISSION_ALL. The status, mute and join-verify types come from GroupTask.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

import cn.rongcloud.rce.lib.GroupTask;

/**
 * A group as the server sends it and t_group keeps it. Permission levels are bit sets of who may
 * act (see GroupTask): 7 lets every member, 1 the manager only.
 */
public class GroupInfo {

    /** How a group came about: made by users, or one per department or company (or everyone). */
    public enum GroupType {
        CUSTOM(0),
        DEPARTMENT(1),
        COMPANY(2),
        ALL(3);

        private final int value;

        GroupType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up by number, not ordinal. An unknown number such as 9 falls back to CUSTOM
         * instead of failing.
         */
        public static GroupType valueOf(int value) {
            for (GroupType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return CUSTOM;
        }
    }

    private String id;
    private String name;
    private String portraitUrl;
    /**
     * Defaults to CUSTOM, so getType stays non-null unless setType is given null.
     */
    private GroupType type = GroupType.CUSTOM;
    private String departId;
    private String organizationId;
    private String creatorId;
    private String managerId;
    private int memberCnt;
    /**
     * Stays null until setMembers is called; the list passed in is stored as given, not copied.
     */
    private List<GroupMemberInfo> members;
    /**
     * These defaults hold for any instance whose matching setter is never called.
     */
    private GroupTask.GroupStatus groupStatus = GroupTask.GroupStatus.NORMAL;
    private GroupTask.GroupMuteStatus groupMuteStatus = GroupTask.GroupMuteStatus.MUTE_OFF;
    private GroupTask.GroupJoinVerify joinVerify = GroupTask.GroupJoinVerify.VERIFY_OFF;
    /**
     * Both levels are bit sets of who may act, and both start at PERMISSION_ALL.
     */
    private int permissionLevelForInviteMember = GroupTask.PERMISSION_ALL;
    private int permissionLevelForPublishNotice = GroupTask.PERMISSION_ALL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public GroupType getType() {
        return type;
    }

    public void setType(GroupType type) {
        this.type = type;
    }

    /** The department of a department group. */
    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    /** The company of a company group. */
    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * Boxes the int into an Integer, so the result is never null; an unset count reads as 0.
     */
    public Integer getMemberCnt() {
        return memberCnt;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    /** The members, when the info was read with them. */
    public List<GroupMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMemberInfo> members) {
        this.members = members;
    }

    public GroupTask.GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(GroupTask.GroupStatus groupStatus) {
        this.groupStatus = groupStatus;
    }

    public GroupTask.GroupMuteStatus getGroupMuteStatus() {
        return groupMuteStatus;
    }

    public void setGroupMuteStatus(GroupTask.GroupMuteStatus groupMuteStatus) {
        this.groupMuteStatus = groupMuteStatus;
    }

    public GroupTask.GroupJoinVerify getJoinVerify() {
        return joinVerify;
    }

    public void setJoinVerify(GroupTask.GroupJoinVerify joinVerify) {
        this.joinVerify = joinVerify;
    }

    public int getPermissionLevelForInviteMember() {
        return permissionLevelForInviteMember;
    }

    /**
     * The level is stored as given, with no check that it is a valid bit set.
     */
    public void setPermissionLevelForInviteMember(int level) {
        this.permissionLevelForInviteMember = level;
    }

    public int getPermissionLevelForPublishNotice() {
        return permissionLevelForPublishNotice;
    }

    public void setPermissionLevelForPublishNotice(int level) {
        this.permissionLevelForPublishNotice = level;
    }
}
