package cn.rongcloud.rce.lib.model;

/**
 * How the user stands with another: friends or not, and the open friend request between them
 * (null when there is none).
 */
public class FriendRelationship {
    private final boolean friend;
    private final FriendStatus status;

    public FriendRelationship(boolean friend, FriendStatus status) {
        this.friend = friend;
        this.status = status;
    }

    public boolean isFriend() {
        return friend;
    }

    public FriendStatus getStatus() {
        return status;
    }
}
