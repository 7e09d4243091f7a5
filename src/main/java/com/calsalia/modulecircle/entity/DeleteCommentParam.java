/*
 * Request body identifying one comment to delete: its id, tip flag, creation timestamp and owning
 * post key.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class DeleteCommentParam implements Serializable{

    /**
     * 评论id
     */
    public int commentId;
    /**
     * 是否是打赏 0,1
     */
    public int isDashang;
    /**
     * 创建时间的时间戳
     */
    public long createLong;
    /**
     * 业务id
     */
    public String dataKey;
}
