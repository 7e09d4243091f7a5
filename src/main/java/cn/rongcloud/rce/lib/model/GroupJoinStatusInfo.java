package cn.rongcloud.rce.lib.model;

/**
 * The state of the user's own request to join a group.
 */
public class GroupJoinStatusInfo {
    private final GroupJoinApprovalInfo.GroupJoinApprovalStatus receiverStatus;

    public GroupJoinStatusInfo(GroupJoinApprovalInfo.GroupJoinApprovalStatus receiverStatus) {
        this.receiverStatus = receiverStatus;
    }

    public GroupJoinApprovalInfo.GroupJoinApprovalStatus getReceiverStatus() {
        return receiverStatus;
    }
}
