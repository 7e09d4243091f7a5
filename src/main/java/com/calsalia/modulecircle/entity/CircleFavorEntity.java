package com.calsalia.modulecircle.entity;

import java.io.Serializable;

/**
 * One like on a post; unlike CircleCommentEntity, its id is a String.
 */
public class CircleFavorEntity implements Serializable {

    /**
     * id (auto_increment) 不用管
     */
    public String id;
    /**
     * 赞人用户名 有赞时存在
     */
    public String zanUserTrueName;
    /**
     * 赞人uid  有赞时存在
     */
    public String zanUserName;
    /**
     * 赞人头像  有赞时存在
     */
    public String zanUserIcon;

}
