package cn.rongcloud.rce.lib.model;

/**
 * A friend request between the user and another user (userId), as the device keeps it: its words,
 * where it stands, whether the user has seen it and when it last changed.
 */
public class FriendRequestInfo {
    private final String userId;
    private final String requestId;
    private final String content;
    private final FriendStatus status;
    private final boolean read;
    private final long updateTime;

    public FriendRequestInfo(String userId, String requestId, String content, FriendStatus status, boolean read, long updateTime) {
        this.userId = userId;
        this.requestId = requestId;
        this.content = content;
        this.status = status;
        this.read = read;
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getContent() {
        return content;
    }

    public FriendStatus getStatus() {
        return status;
    }

    public boolean isRead() {
        return read;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
