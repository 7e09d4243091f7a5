/*
 * Immutable comment record: its own id, the commenting user's id, the text and the creation time
 * as a long, all set in the constructor and only read afterwards.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A comment on a DING message.
 */
public class PinCommentInfo {
    private final String id;
    private final String userId;
    private final String content;
    private final long createDt;

    public PinCommentInfo(String id, String userId, String content, long createDt) {
        this.id = id;
        this.userId = userId;
        this.content = content;
        this.createDt = createDt;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDt() {
        return createDt;
    }
}
