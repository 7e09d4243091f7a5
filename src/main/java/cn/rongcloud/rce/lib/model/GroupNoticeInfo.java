/*
 * Immutable notice record fixed in the constructor: the text, the id of the member who created it
 * and its creation time as a long, read through getters only.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A group's notice.
 */
public class GroupNoticeInfo {
    private final String content;
    private final String creatorId;
    private final long createTime;

    public GroupNoticeInfo(String content, String creatorId, long createTime) {
        this.content = content;
        this.creatorId = creatorId;
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public long getCreateTime() {
        return createTime;
    }
}
