package com.calsalia.ecloud.rongcloud.business.search.bean;

/**
 * 类名: GroupBean
 * 描述: 群组搜索实体.
 * 用于搜索 "我的群聊".
 **/

public class GroupBean extends SearchResultBean {

    private String groupName;
    private String members;

    /**
     * A searchType of 0 or less makes the superclass throw IllegalArgumentException.
     */
    public GroupBean(int searchType) {
        super(searchType);
    }
}
