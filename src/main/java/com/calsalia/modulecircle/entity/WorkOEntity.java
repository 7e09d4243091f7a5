package com.calsalia.modulecircle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One post in the feed. Most int fields are numeric codes rather than booleans. isArticle must be
 * 1 for the three article fields to be filled. dwType and ranges are enumerated codes. isAnonymous
 * uses the same 0 to 3 codes as CircleCommentEntity. dataKey is the key that likes, tips, comments
 * and deletes refer to.
 */
public class WorkOEntity implements Serializable {

    /**
     * 发布人用户名
     */
    public String pubUserName;
    /**
     * 发布人真实姓名
     */
    public String pubUserTrueName;
    /**
     * 数据业务表键值
     */
    public String dataKey;
    /**
     * 发布时间
     */
    public String pubTime;
    /**
     * 发布内容
     */
    public String pubWordsContent;
    /**
     * 是否是匿名 0:图文版不匿名 1:图文版匿名 2,3：匿名听见就 是评论匿名
     */
    public int isAnonymous;
    /**
     * 单位战队图标地址  (单位战队图标地址)
     */
    public String headUrl;
    /**
     * 是文章吗 1:是 0：不是
     */
    public int isArticle;
    /**
     * 文章链接（只有isArticle为1时有）
     */
    public String articleUrl;
    /**
     * 文章标题（只有isArticle为1时有）
     */
    public String articleTitle;
    /**
     * 文章内容（只有isArticle为1时有）
     */
    public String articleContent;
    /**
     * 属于第几个模块 1：单位战队  2：游戏 3：圈子  4：问答5
     */
    public int dwType;
    /**
     * 单位战队名称  (单位战队对象才有)
     */
    public String rangeName;
    /**
     * 大赞客拥有的红包逻辑，0，1，不加后期肯定不能用 4:大赞客红包
     */
    public int isHd;
    /**
     * 适用范围 0:只适用单位/组织 1：只适用项目 2：既适用单位/组织又适用项目
     */
    public int ranges;
    /**
     * 标签文字
     */
    public String longBi;
    /**
     * 圈子评论数量
     */
    public int pinglunTotal;
    /**
     * 圈子是否有删除按钮
     */
    public int haveDeleteButton;
    /**
     * 圈子的赞数量
     */
    public int zanTotal;
    /**
     * 圈子是否被赞
     */
    public int isZan;
    /**
     * 圈子打赏总龙币
     */
    public int dashangTotal;
    /**
     * 群公告中@的人
     */
    public List<CircleAtEntity> dwObject;
    /**
     * 圈子对象列表显示时的 图片列表
     */
    public List<CirclePhotoEntity> pubImages;
    /**
     * 圈子对象列表显示时的 文章头部图片地址
     */
    public String articleIconUrl;
}
