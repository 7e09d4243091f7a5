/*
 * Groups one circle post with its like list and comment list, so one item carries everything shown
 * for it.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;
import java.util.List;

public class CircleListEntity implements Serializable {

    /**
     * 发布
     */
    public WorkOEntity workO;
    /**
     * 赞
     */
    public List<CircleFavorEntity> zanList;
    /**
     * 评论
     */
    public List<CircleCommentEntity> pinglunList;
}
