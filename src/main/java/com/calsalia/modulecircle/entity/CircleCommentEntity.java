package com.calsalia.modulecircle.entity;

import java.io.Serializable;

/**
 * One comment or reply under a post, tied to it by dataKey. Reply fields stay null unless it is a
 * reply. id, isDashang and createTime have the same types as DeleteCommentParam's commentId,
 * isDashang and createLong.
 */
public class CircleCommentEntity implements Serializable{

    /**
     * id (auto_increment) 不用管
     */
    public int id;
    /**
     * 业务id，外键
     */
    public String dataKey;
    /**
     * 评论ID 有评论时存在
     */
    public String pinglunId;
    /**
     * 评论用户名 有评论时存在
     */
    public String pinglunTrueUserName;
    /**
     * 发布评论  对应 workOId
     */
    public String firstPingLunId;
    /**
     * 评论内容 有评论时存在
     */
    public String pinglunContent;
    /**
     * pingLunUserName  评论人uid 有评论时存在
     */
    public String pinglunUserName;
    /**
     * 评论回复 有评论回复时存在
     */
    public String replyTrueUserName;
    /**
     * 评论回复 有评论回复时存在
     */
    public String replyUserName;
    /**
     * 是否是匿名 发布是 是否是匿名 0:图文版不匿名 1:图文版匿名 2,3：匿名听见就 是评论匿名
     */
    public int isAnonymous;
    /**
     * 大赞客拥有的红包逻辑，0，1，不加后期肯定不能用 4:大赞客红包
     */
    public int isHd;
    /**
     * isPinglunReply: 拿个值做什么的 0:有发布者，2、有回复 原先用于前端判定
     */
    public int isPinglunReply;
    /**
     * 如果是自己，1是自己，0不是自己
     */
    public int isSelf;
    /**
     * 生成创建时的时间戳
     */
    public long createTime;
    /**
     * 打赏
     */
    public int isDashang = 0;
}
