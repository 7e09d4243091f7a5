/* Stand-in for the moments client library (not served by any registry): one moment with its
 * comments and praises, as the moment server sends it. */
package io.rongcloud.moment.lib.model;

import java.util.ArrayList;
import java.util.List;

public class FeedBean {
    private String feedId;
    private String creatorId;
    private long createTime;
    private FeedContentBean contentBean;
    private List<CommentBean> comments = new ArrayList<>();

    public String getFeedId() {
        return feedId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public FeedContentBean getContentBean() {
        return contentBean;
    }

    public List<CommentBean> getComments() {
        return comments;
    }
}
