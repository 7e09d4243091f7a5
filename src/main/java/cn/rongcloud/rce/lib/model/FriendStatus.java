package cn.rongcloud.rce.lib.model;

/**
 * Where a friend request between the user and another stands, as seen by the user; the value is
 * the one t_friend_request.state keeps and the server sends.
 */
public enum FriendStatus {
    /** The user asked the other and waits for the answer. */
    INVITE(1),
    /** The other asked the user. */
    INVITED(2),
    /** The request was taken up; the two are friends. */
    ACCEPTED(3);

    private final int value;

    FriendStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status of the value, or null when there is no request (0) or the value is unknown. */
    public static FriendStatus valueOf(int value) {
        for (FriendStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
