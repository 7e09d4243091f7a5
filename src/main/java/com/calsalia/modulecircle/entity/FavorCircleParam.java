/*
 * Request body to like or unlike a post; handleStatus is a string code, not an int.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class FavorCircleParam implements Serializable{
    /**
     * 业务id
     */
    public String dataKey;
    /**
     * 处理状态 0:点赞 1:取消赞
     */
    public String handleStatus;
    /**
     * 赞用户名
     */
    public String pubUserName;
}
