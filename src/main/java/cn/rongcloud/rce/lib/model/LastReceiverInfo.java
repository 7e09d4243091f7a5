package cn.rongcloud.rce.lib.model;

/**
 * The latest join request a group manager received: who asked (requester) for whom (receiver) to
 * join which group, and how, as a JoinInfo JSON (empty when the requester invited the receiver).
 */
public class LastReceiverInfo {
    private String groupId;
    private String groupName;
    private String receiverId;
    private String receiverName;
    private String requesterId;
    private String requesterName;
    private String joinInfo;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public String getJoinInfo() {
        return joinInfo;
    }
}
