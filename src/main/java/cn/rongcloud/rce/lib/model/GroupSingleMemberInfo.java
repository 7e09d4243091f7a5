package cn.rongcloud.rce.lib.model;

/**
 * One member's own settings in a group, as the server has them.
 */
public class GroupSingleMemberInfo {
    private final String groupId;
    private final String memberId;
    private final String nickName;

    public GroupSingleMemberInfo(String groupId, String memberId, String nickName) {
        this.groupId = groupId;
        this.memberId = memberId;
        this.nickName = nickName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }
}
