/*
 * Request body for tipping a post: type and amount travel as strings, anonymity as an int flag of
 * 0 or 1, plus publisher and reply user names.
 */
package com.calsalia.modulecircle.entity;

import java.io.Serializable;

public class TipCircleParam implements Serializable {

    /**
     * 业务id
     */
    public String dataKey;
    /**
     * 打赏类型
     */
    public String type;
    /**
     * 龙币数量
     */
    public String dashangLongbi;
    /**
     * 用户名
     */
    public String pubUserName;
    /**
     * 用户名
     */
    public String replyUserName;
    /**
     * 是否匿名，0非匿名，1匿名
     */
    public int isAnonymous;

}
