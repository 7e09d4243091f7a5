package com.calsalia.modulecircle.entity;

import java.io.Serializable;

/**
 * One person @-mentioned in a post, listed in WorkOEntity.dwObject.
 */
public class CircleAtEntity implements Serializable {

    /**
     * 群公告中@的人，T的 名字 例如 张三
     */
    public String true_name;
    /**
     * 群公告中@的人，T的 账号
     */
    public String username;
    /**
     * 群公告中@的人，T的 部门 例如 地产信息中心
     */
    public String dept;
}
