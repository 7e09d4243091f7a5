package cn.rongcloud.rce.lib.model;

/**
 * A DING message: who sent it and what, when, whether the user (a receiver) confirmed it, how many
 * receivers have not yet, and how many comments it has.
 */
public class PinMessageInfo {
    private final String id;
    private final String creatorId;
    private final String content;
    private final long sendDt;
    private final boolean confirmed;
    private final int unConfirmCount;
    private final int commentCount;

    public PinMessageInfo(String id, String creatorId, String content, long sendDt, boolean confirmed,
                          int unConfirmCount, int commentCount) {
        this.id = id;
        this.creatorId = creatorId;
        this.content = content;
        this.sendDt = sendDt;
        this.confirmed = confirmed;
        this.unConfirmCount = unConfirmCount;
        this.commentCount = commentCount;
    }

    public String getId() {
        return id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getContent() {
        return content;
    }

    public long getSendDt() {
        return sendDt;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public int getUnConfirmCount() {
        return unConfirmCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
