/* Stand-in for the moments client library (not served by any registry): one comment or praise
 * of a moment, as the moment server sends it. */
package io.rongcloud.moment.lib.model;

public class CommentBean {
    private String commentId;
    private CommentType commentType;
    private String replyFromId;
    private String replyToId;
    private String commentContent;

    public String getCommentId() {
        return commentId;
    }

    public CommentType getCommentType() {
        return commentType;
    }

    public String getReplyFromId() {
        return replyFromId;
    }

    public String getReplyToId() {
        return replyToId;
    }

    public String getCommentContent() {
        return commentContent;
    }
}
