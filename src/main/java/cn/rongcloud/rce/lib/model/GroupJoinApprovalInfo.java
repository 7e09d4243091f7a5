/*
 * Holds one join request as immutable data: the group id, the requester id and a status whose int
 * codes (0 pending, 1 approved, 2 rejected) convert back to constants through valueOf(int).
 */
package cn.rongcloud.rce.lib.model;

/**
 * A request to join a group that waits for (or had) the manager's decision.
 */
public class GroupJoinApprovalInfo {

    public enum GroupJoinApprovalStatus {
        PENDING_APPROVAL(0),
        APPROVED(1),
        REJECTED(2);

        private final int value;

        GroupJoinApprovalStatus(int value) {
            this.value = value;
        }

        /**
         * Scans values() for the matching code instead of indexing, so order of declaration does
         * not matter; any unknown code falls back to PENDING_APPROVAL rather than null, e.g.
         * valueOf(7) returns PENDING_APPROVAL.
         */
        public static GroupJoinApprovalStatus valueOf(int value) {
            for (GroupJoinApprovalStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return PENDING_APPROVAL;
        }
    }

    private final String groupId;
    private final String requesterId;
    private final GroupJoinApprovalStatus status;

    public GroupJoinApprovalInfo(String groupId, String requesterId, GroupJoinApprovalStatus status) {
        this.groupId = groupId;
        this.requesterId = requesterId;
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public GroupJoinApprovalStatus getStatus() {
        return status;
    }
}
